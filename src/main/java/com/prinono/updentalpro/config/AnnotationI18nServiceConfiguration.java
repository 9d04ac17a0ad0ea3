package com.prinono.updentalpro.config;

import com.prinono.updentalpro.frame.international.AnnotationI18nService;
import com.prinono.updentalpro.frame.international.DataFetchService;
import com.prinono.updentalpro.frame.international.International;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter
public class AnnotationI18nServiceConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AnnotationI18nServiceConfiguration.class);

    @Autowired
    private International international;

    @Bean
    public AnnotationI18nService annotationI18nService() {
        DataFetchService dataFetchService = (map, locale) -> {
            Map<String, Map<String, String>> result = new HashMap<>();
            for (Map.Entry<String, Set<String>> entry : map.entrySet()) {
                Map<String, String> currentResult = international.getBatchConvertWithoutNull(entry.getKey(), entry.getValue(), locale);
                if (!currentResult.isEmpty()) {
                    result.put(entry.getKey(), currentResult);
                }
            }
            return result;
        };

        return new AnnotationI18nService(dataFetchService);
    }
}

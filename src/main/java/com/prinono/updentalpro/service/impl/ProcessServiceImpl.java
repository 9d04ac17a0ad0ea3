/*
 * Spring service bean implementing ProcessService, with no members of its own.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.service.ProcessService;

import org.springframework.stereotype.Service;

@Service
public class ProcessServiceImpl implements ProcessService {
}

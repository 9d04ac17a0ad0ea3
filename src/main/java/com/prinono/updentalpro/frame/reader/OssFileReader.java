/*
 * Declares only a logger and has no reading methods yet.
 */
package com.prinono.updentalpro.frame.reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssFileReader {

    private static final Logger log = LoggerFactory.getLogger(OssFileReader.class);
}

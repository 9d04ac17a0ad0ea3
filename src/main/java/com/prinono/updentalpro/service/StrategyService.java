/*
 * Declares a single parameterless strategy download that reports a Boolean outcome.
 */
package com.prinono.updentalpro.service;

public interface StrategyService {

    Boolean downloadStrategy();
}

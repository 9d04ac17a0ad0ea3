/*
 * Concrete bean that carries AbstractCncServerOperation's behavior with nothing added or
 * overridden.
 */
package com.prinono.chair.saas.uplink.cncServer.serviceImpl;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Service
@Order
public class AbstractCncServerOperationImpl extends AbstractCncServerOperation {

}

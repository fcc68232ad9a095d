/*
 * Rejects creating a Sigma rule whose id or title is already taken, as a client error.
 */
package org.zennoren.plugins.securityapp.sigma;

import com.mongodb.DuplicateKeyException;

import javax.ws.rs.BadRequestException;

import org.graylog2.shared.utilities.StringUtils;

public class DuplicateRuleException extends BadRequestException {

    /**
     * The message names both values because the code does not determine which one clashed. The
     * MongoDB DuplicateKeyException is kept as the cause, and as a BadRequestException this
     * becomes a 400 response in JAX-RS.
     */
    public DuplicateRuleException(String title, String ruleId, DuplicateKeyException e) {
        super(StringUtils.f("A Sigma Rule already exists with id [%s] or title [%s]. Please specify different values.", ruleId, title), e);
    }

}

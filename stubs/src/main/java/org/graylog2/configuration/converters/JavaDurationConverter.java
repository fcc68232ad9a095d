// Stand-in for the host server's jadconfig converter of java.time.Duration values ("5m", "30s", "PT1H").
package org.graylog2.configuration.converters;

import com.github.joschi.jadconfig.Converter;
import com.github.joschi.jadconfig.ParameterException;
import com.github.joschi.jadconfig.util.Duration;

public class JavaDurationConverter implements Converter<java.time.Duration> {
    @Override
    public java.time.Duration convertFrom(String value) {
        if (value.startsWith("P") || value.startsWith("p")) {
            return java.time.Duration.parse(value);
        }
        try {
            return java.time.Duration.ofMillis(Duration.parse(value).toMilliseconds());
        } catch (IllegalArgumentException e) {
            throw new ParameterException("Couldn't convert value \"" + value + "\" to Duration.", e);
        }
    }

    @Override
    public String convertTo(java.time.Duration value) {
        return value.toString();
    }
}

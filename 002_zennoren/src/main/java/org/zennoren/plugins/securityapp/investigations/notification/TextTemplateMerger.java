package org.zennoren.plugins.securityapp.investigations.notification;

import java.util.Map;

import org.graylog2.shared.utilities.StringUtils;

/**
 * Replaces each key's placeholder everywhere it occurs. Placeholders with no key stay as literal
 * text.
 */
public class TextTemplateMerger {
	
	/**
	 * Performs template substitution on elements in the template. Variables should
	 * be in the format "${variableName}", e.g. "${fullName}".
	 * 
	 * @param template Replacement variables should be contained in ${}
	 * @param values   Map containing keys/values
	 * @return         Substitution string
	 */
	public static String substitute(String template, Map<String, String> values) {
		String buffer = template;

		for (String key: values.keySet()) {
			// Values must not be null, because String.replace rejects a null replacement.
			buffer = buffer.replace(StringUtils.f("${%s}", key), values.get(key));
		}

		return buffer;
	}

}

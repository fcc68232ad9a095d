// Stand-in for the host server's encrypted secret value. Input JSON may carry "set_value" (encrypted
// at once with the host's key), "keep_value" or "delete_value"; stored JSON holds the ciphertext and salt.
package org.graylog2.security.encryption;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.annotation.Nullable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class EncryptedValue {
    private final String value;
    private final String salt;
    private final boolean keepValue;
    private final boolean deleteValue;

    private EncryptedValue(String value, String salt, boolean keepValue, boolean deleteValue) {
        this.value = value;
        this.salt = salt;
        this.keepValue = keepValue;
        this.deleteValue = deleteValue;
    }

    public static EncryptedValue create(String value, String salt) {
        return new EncryptedValue(value, salt, false, false);
    }

    public static EncryptedValue createUnset() {
        return new EncryptedValue("", "", false, false);
    }

    @JsonCreator
    public static EncryptedValue fromJson(@JsonProperty("encrypted_value") @Nullable String value,
                                          @JsonProperty("salt") @Nullable String salt,
                                          @JsonProperty("set_value") @Nullable String setValue,
                                          @JsonProperty("keep_value") @Nullable Boolean keepValue,
                                          @JsonProperty("delete_value") @Nullable Boolean deleteValue) {
        if (setValue != null) {
            return EncryptedValueService.current().encrypt(setValue);
        }
        return new EncryptedValue(Objects.toString(value, ""), Objects.toString(salt, ""),
                Boolean.TRUE.equals(keepValue), Boolean.TRUE.equals(deleteValue));
    }

    @JsonProperty("encrypted_value")
    public String value() {
        return value;
    }

    @JsonProperty("salt")
    public String salt() {
        return salt;
    }

    @JsonIgnore
    public boolean isSet() {
        return !value.isEmpty();
    }

    @JsonIgnore
    public boolean isKeepValue() {
        return keepValue;
    }

    @JsonIgnore
    public boolean isDeleteValue() {
        return deleteValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EncryptedValue that && value.equals(that.value) && salt.equals(that.salt)
                && keepValue == that.keepValue && deleteValue == that.deleteValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, salt, keepValue, deleteValue);
    }

    @Override
    public String toString() {
        return "EncryptedValue{isSet=" + isSet() + ", keep=" + keepValue + ", delete=" + deleteValue + "}";
    }
}

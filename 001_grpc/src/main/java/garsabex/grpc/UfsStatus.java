package garsabex.grpc;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * <pre>
 **
 * Representation of a fs object stored in UFS.
 * </pre>
 *
 * Protobuf type {@code garsabex.grpc.block.UfsStatus}
 */
public final class UfsStatus extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:garsabex.grpc.block.UfsStatus)
    UfsStatusOrBuilder {
private static final long serialVersionUID = 0L;
  // Use UfsStatus.newBuilder() to construct.
  private UfsStatus(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Strings start as "" so getters on the default instance never return null. Numeric and bool
   * fields keep Java's zero defaults.
   */
  private UfsStatus() {
    name_ = "";
    owner_ = "";
    group_ = "";
    ufsFullPath_ = "";
  }

  /**
   * Lets the runtime create empty instances without calling the private constructor directly.
   */
  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new UfsStatus();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_descriptor;
  }

  /**
   * Reflection path for map fields. Field 7 is the only map here, so any other number throws.
   */
  @SuppressWarnings({"rawtypes"})
  @Override
  protected MapField internalGetMapField(
      int number) {
    switch (number) {
      case 7:
        return internalGetXattr();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            UfsStatus.class, UfsStatus.Builder.class);
  }

  private int bitField0_;
  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * volatile so the String/ByteString swap done lazily by the getters is visible to other threads
   * reading the same message.
   */
  private volatile Object name_;
  /**
   * <pre>
   * Name of the UFS object.
   * </pre>
   *
   * <code>optional string name = 1;</code>
   * @return Whether the name field is set.
   */
  @Override
  public boolean hasName() {
    // Presence bit 0x01. The message uses bits 0x01 to 0x80 for fields 1 to 6, 8 and 100 in that
    // order, while map field 7 has no bit.
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * Name of the UFS object.
   * </pre>
   *
   * <code>optional string name = 1;</code>
   * @return The name.
   */
  @Override
  public String getName() {
    // The field holds either a String or the ByteString read off the wire. Decoding happens on
    // first access, and the String is cached only when the bytes are valid UTF-8. Invalid input
    // therefore keeps its original bytes for reserialization and is decoded again on each call.
    Object ref = name_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        name_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * Name of the UFS object.
   * </pre>
   *
   * <code>optional string name = 1;</code>
   * @return The bytes for name.
   */
  @Override
  public ByteString
      getNameBytes() {
    // Encodes once and caches the bytes in place of the String. A later getName decodes from these
    // bytes again.
    Object ref = name_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      name_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int IS_DIRECTORY_FIELD_NUMBER = 2;
  private boolean isDirectory_;
  /**
   * <pre>
   * Indicates whether the ufs object is a directory
   * </pre>
   *
   * <code>optional bool is_directory = 2;</code>
   * @return Whether the isDirectory field is set.
   */
  @Override
  public boolean hasIsDirectory() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <pre>
   * Indicates whether the ufs object is a directory
   * </pre>
   *
   * <code>optional bool is_directory = 2;</code>
   * @return The isDirectory.
   */
  @Override
  public boolean getIsDirectory() {
    return isDirectory_;
  }

  public static final int LAST_MODIFIED_TIME_MS_FIELD_NUMBER = 3;
  private long lastModifiedTimeMs_;
  /**
   * <pre>
   * Last modification time in milliseconds
   * </pre>
   *
   * <code>optional int64 last_modified_time_ms = 3;</code>
   * @return Whether the lastModifiedTimeMs field is set.
   */
  @Override
  public boolean hasLastModifiedTimeMs() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <pre>
   * Last modification time in milliseconds
   * </pre>
   *
   * <code>optional int64 last_modified_time_ms = 3;</code>
   * @return The lastModifiedTimeMs.
   */
  @Override
  public long getLastModifiedTimeMs() {
    return lastModifiedTimeMs_;
  }

  public static final int OWNER_FIELD_NUMBER = 4;
  private volatile Object owner_;
  /**
   * <pre>
   * File owner
   * </pre>
   *
   * <code>optional string owner = 4;</code>
   * @return Whether the owner field is set.
   */
  @Override
  public boolean hasOwner() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <pre>
   * File owner
   * </pre>
   *
   * <code>optional string owner = 4;</code>
   * @return The owner.
   */
  @Override
  public String getOwner() {
    // Same lazy decode-and-cache rule as getName, including keeping bytes that are not valid
    // UTF-8.
    Object ref = owner_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        owner_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * File owner
   * </pre>
   *
   * <code>optional string owner = 4;</code>
   * @return The bytes for owner.
   */
  @Override
  public ByteString
      getOwnerBytes() {
    Object ref = owner_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      owner_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int GROUP_FIELD_NUMBER = 5;
  private volatile Object group_;
  /**
   * <pre>
   * File group
   * </pre>
   *
   * <code>optional string group = 5;</code>
   * @return Whether the group field is set.
   */
  @Override
  public boolean hasGroup() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <pre>
   * File group
   * </pre>
   *
   * <code>optional string group = 5;</code>
   * @return The group.
   */
  @Override
  public String getGroup() {
    // Same lazy decode-and-cache rule as getName.
    Object ref = group_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        group_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * File group
   * </pre>
   *
   * <code>optional string group = 5;</code>
   * @return The bytes for group.
   */
  @Override
  public ByteString
      getGroupBytes() {
    Object ref = group_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      group_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int MODE_FIELD_NUMBER = 6;
  private int mode_;
  /**
   * <pre>
   * File mode
   * </pre>
   *
   * <code>optional int32 mode = 6;</code>
   * @return Whether the mode field is set.
   */
  @Override
  public boolean hasMode() {
    return ((bitField0_ & 0x00000020) != 0);
  }
  /**
   * <pre>
   * File mode
   * </pre>
   *
   * <code>optional int32 mode = 6;</code>
   * @return The mode.
   */
  @Override
  public int getMode() {
    return mode_;
  }

  public static final int XATTR_FIELD_NUMBER = 7;
  private static final class XattrDefaultEntryHolder {
    static final com.google.protobuf.MapEntry<
        String, ByteString> defaultEntry =
            com.google.protobuf.MapEntry
            .<String, ByteString>newDefaultInstance(
                garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_XattrEntry_descriptor, 
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.BYTES,
                com.google.protobuf.ByteString.EMPTY);
  }
  @SuppressWarnings("serial")
  private com.google.protobuf.MapField<
      String, ByteString> xattr_;
  private com.google.protobuf.MapField<String, ByteString>
  internalGetXattr() {
    if (xattr_ == null) {
      return com.google.protobuf.MapField.emptyMapField(
          XattrDefaultEntryHolder.defaultEntry);
    }
    return xattr_;
  }

  public int getXattrCount() {
    return internalGetXattr().getMap().size();
  }
  /**
   * <pre>
   * Extended attributes
   * </pre>
   *
   * <code>map&lt;string, bytes&gt; xattr = 7;</code>
   */

  @Override
  public boolean containsXattr(
      String key) {
    // A null key throws rather than returning false.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetXattr().getMap().containsKey(key);
  }
  /**
   * Use {@link #getXattrMap()} instead.
   */
  @Override
  @Deprecated
  public java.util.Map<String, ByteString> getXattr() {
    return getXattrMap();
  }
  /**
   * <pre>
   * Extended attributes
   * </pre>
   *
   * <code>map&lt;string, bytes&gt; xattr = 7;</code>
   */
  @Override

  public java.util.Map<String, ByteString> getXattrMap() {
    return internalGetXattr().getMap();
  }
  /**
   * <pre>
   * Extended attributes
   * </pre>
   *
   * <code>map&lt;string, bytes&gt; xattr = 7;</code>
   */
  @Override

  public ByteString getXattrOrDefault(
      String key,
      ByteString defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, ByteString> map =
        internalGetXattr().getMap();
    // Returns defaultValue, which may be null, when the key is absent.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <pre>
   * Extended attributes
   * </pre>
   *
   * <code>map&lt;string, bytes&gt; xattr = 7;</code>
   */
  @Override

  public ByteString getXattrOrThrow(
      String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<String, ByteString> map =
        internalGetXattr().getMap();
    // An absent key throws IllegalArgumentException with no message; getXattrOrDefault avoids the
    // throw.
    if (!map.containsKey(key)) {
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  public static final int UFS_FULL_PATH_FIELD_NUMBER = 8;
  private volatile Object ufsFullPath_;
  /**
   * <pre>
   * Full path of the UFS object
   * </pre>
   *
   * <code>optional string ufs_full_path = 8;</code>
   * @return Whether the ufsFullPath field is set.
   */
  @Override
  public boolean hasUfsFullPath() {
    return ((bitField0_ & 0x00000040) != 0);
  }
  /**
   * <pre>
   * Full path of the UFS object
   * </pre>
   *
   * <code>optional string ufs_full_path = 8;</code>
   * @return The ufsFullPath.
   */
  @Override
  public String getUfsFullPath() {
    // Same lazy decode-and-cache rule as getName.
    Object ref = ufsFullPath_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      if (bs.isValidUtf8()) {
        ufsFullPath_ = s;
      }
      return s;
    }
  }
  /**
   * <pre>
   * Full path of the UFS object
   * </pre>
   *
   * <code>optional string ufs_full_path = 8;</code>
   * @return The bytes for ufsFullPath.
   */
  @Override
  public ByteString
      getUfsFullPathBytes() {
    Object ref = ufsFullPath_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      ufsFullPath_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int UFS_FILE_STATUS_FIELD_NUMBER = 100;
  private garsabex.grpc.UfsFileStatus ufsFileStatus_;
  /**
   * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
   * @return Whether the ufsFileStatus field is set.
   */
  @Override
  public boolean hasUfsFileStatus() {
    return ((bitField0_ & 0x00000080) != 0);
  }
  /**
   * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
   * @return The ufsFileStatus.
   */
  @Override
  public garsabex.grpc.UfsFileStatus getUfsFileStatus() {
    // An unset nested message reads as UfsFileStatus's default instance rather than null.
    // hasUfsFileStatus tells the two apart.
    return ufsFileStatus_ == null ? garsabex.grpc.UfsFileStatus.getDefaultInstance() : ufsFileStatus_;
  }
  /**
   * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
   */
  @Override
  public garsabex.grpc.UfsFileStatusOrBuilder getUfsFileStatusOrBuilder() {
    return ufsFileStatus_ == null ? garsabex.grpc.UfsFileStatus.getDefaultInstance() : ufsFileStatus_;
  }

  /**
   * -1 means not yet computed. With no required fields, the check always ends as true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in ascending field-number order and only when their presence bit is set.
    // An unset field costs no bytes.
    if (((bitField0_ & 0x00000001) != 0)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 1, name_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeBool(2, isDirectory_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeInt64(3, lastModifiedTimeMs_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 4, owner_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 5, group_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      output.writeInt32(6, mode_);
    }
    // Each xattr entry is written as a nested key/value message under field 7; an empty map writes
    // nothing.
    com.google.protobuf.GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetXattr(),
        XattrDefaultEntryHolder.defaultEntry,
        7);
    if (((bitField0_ & 0x00000040) != 0)) {
      com.google.protobuf.GeneratedMessageV3.writeString(output, 8, ufsFullPath_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      output.writeMessage(100, getUfsFileStatus());
    }
    // Unknown fields read during parsing are written back, so fields this class does not recognize
    // survive a parse/write round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means not yet computed. Caching is sound because a built message does not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(1, name_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeBoolSize(2, isDirectory_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(3, lastModifiedTimeMs_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(4, owner_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(5, group_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(6, mode_);
    }
    // Builds a MapEntry per entry only to measure it. This must produce the same bytes as
    // serializeStringMapTo in writeTo, or length prefixes computed from this size would not match
    // the output.
    for (java.util.Map.Entry<String, ByteString> entry
         : internalGetXattr().getMap().entrySet()) {
      com.google.protobuf.MapEntry<String, ByteString>
      xattr__ = XattrDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, xattr__);
    }
    if (((bitField0_ & 0x00000040) != 0)) {
      size += com.google.protobuf.GeneratedMessageV3.computeStringSize(8, ufsFullPath_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(100, getUfsFileStatus());
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects that are not UfsStatus defer to the base class comparison.
    if (!(obj instanceof UfsStatus)) {
      return super.equals(obj);
    }
    UfsStatus other = (UfsStatus) obj;

    // Presence is compared before value, so a field explicitly set to its default differs from the
    // same field left unset.
    if (hasName() != other.hasName()) return false;
    if (hasName()) {
      if (!getName()
          .equals(other.getName())) return false;
    }
    if (hasIsDirectory() != other.hasIsDirectory()) return false;
    if (hasIsDirectory()) {
      if (getIsDirectory()
          != other.getIsDirectory()) return false;
    }
    if (hasLastModifiedTimeMs() != other.hasLastModifiedTimeMs()) return false;
    if (hasLastModifiedTimeMs()) {
      if (getLastModifiedTimeMs()
          != other.getLastModifiedTimeMs()) return false;
    }
    if (hasOwner() != other.hasOwner()) return false;
    if (hasOwner()) {
      if (!getOwner()
          .equals(other.getOwner())) return false;
    }
    if (hasGroup() != other.hasGroup()) return false;
    if (hasGroup()) {
      if (!getGroup()
          .equals(other.getGroup())) return false;
    }
    if (hasMode() != other.hasMode()) return false;
    if (hasMode()) {
      if (getMode()
          != other.getMode()) return false;
    }
    // An absent map and an empty one compare equal, because internalGetXattr substitutes an empty
    // map field for null.
    if (!internalGetXattr().equals(
        other.internalGetXattr())) return false;
    if (hasUfsFullPath() != other.hasUfsFullPath()) return false;
    if (hasUfsFullPath()) {
      if (!getUfsFullPath()
          .equals(other.getUfsFullPath())) return false;
    }
    if (hasUfsFileStatus() != other.hasUfsFileStatus()) return false;
    if (hasUfsFileStatus()) {
      if (!getUfsFileStatus()
          .equals(other.getUfsFileStatus())) return false;
    }
    // Unknown fields take part in equality. Two messages with the same known fields but different
    // extra wire data are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not computed". A hash that happens to come out as 0 is recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor and each field number keeps equal values in different fields, or in
    // different message types, from hashing alike.
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasName()) {
      hash = (37 * hash) + NAME_FIELD_NUMBER;
      hash = (53 * hash) + getName().hashCode();
    }
    if (hasIsDirectory()) {
      hash = (37 * hash) + IS_DIRECTORY_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(
          getIsDirectory());
    }
    if (hasLastModifiedTimeMs()) {
      hash = (37 * hash) + LAST_MODIFIED_TIME_MS_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          getLastModifiedTimeMs());
    }
    if (hasOwner()) {
      hash = (37 * hash) + OWNER_FIELD_NUMBER;
      hash = (53 * hash) + getOwner().hashCode();
    }
    if (hasGroup()) {
      hash = (37 * hash) + GROUP_FIELD_NUMBER;
      hash = (53 * hash) + getGroup().hashCode();
    }
    if (hasMode()) {
      hash = (37 * hash) + MODE_FIELD_NUMBER;
      hash = (53 * hash) + getMode();
    }
    // Skipping an empty map keeps the hash consistent with equals, which treats empty and absent
    // maps alike.
    if (!internalGetXattr().getMap().isEmpty()) {
      hash = (37 * hash) + XATTR_FIELD_NUMBER;
      hash = (53 * hash) + internalGetXattr().hashCode();
    }
    if (hasUfsFullPath()) {
      hash = (37 * hash) + UFS_FULL_PATH_FIELD_NUMBER;
      hash = (53 * hash) + getUfsFullPath().hashCode();
    }
    if (hasUfsFileStatus()) {
      hash = (37 * hash) + UFS_FILE_STATUS_FIELD_NUMBER;
      hash = (53 * hash) + getUfsFileStatus().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER. Byte sources report errors as
   * InvalidProtocolBufferException, while stream sources surface the IOException directly.
   */
  public static UfsStatus parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UfsStatus parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UfsStatus parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UfsStatus parseFrom(
      ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UfsStatus parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static UfsStatus parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static UfsStatus parseFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UfsStatus parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Expects a varint length prefix before the message, so several messages can be read one after
   * another from one stream.
   */
  public static UfsStatus parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static UfsStatus parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static UfsStatus parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static UfsStatus parseFrom(
      CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starting from the default instance, toBuilder returns a fresh Builder with no merge.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(UfsStatus prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The shared default instance needs no merge; any other message is copied into the new
    // builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent passed here is notified through onChanged when this builder is edited.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * <pre>
   **
   * Representation of a fs object stored in UFS.
   * </pre>
   *
   * Protobuf type {@code garsabex.grpc.block.UfsStatus}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:garsabex.grpc.block.UfsStatus)
      garsabex.grpc.UfsStatusOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapField internalGetMapField(
        int number) {
      switch (number) {
        case 7:
          return internalGetXattr();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    @Override
    protected MapField internalGetMutableMapField(
        int number) {
      switch (number) {
        case 7:
          return internalGetMutableXattr();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UfsStatus.class, UfsStatus.Builder.class);
    }

    // Construct using garsabex.grpc.UfsStatus.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    /**
     * Only when the library flag alwaysUseFieldBuilders is on is the nested field builder created
     * eagerly. Otherwise it appears on first use of getUfsFileStatusBuilder or when field 100 is
     * parsed.
     */
    private void maybeForceBuilderInitialization() {
      if (UfsStatus.alwaysUseFieldBuilders) {
        getUfsFileStatusFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      // Resets every field and presence bit. The nested field builder is cleared in place rather
      // than discarded.
      super.clear();
      bitField0_ = 0;
      name_ = "";
      isDirectory_ = false;
      lastModifiedTimeMs_ = 0L;
      owner_ = "";
      group_ = "";
      mode_ = 0;
      internalGetMutableXattr().clear();
      ufsFullPath_ = "";
      if (ufsFileStatusBuilder_ == null) {
        ufsFileStatus_ = null;
      } else {
        ufsFileStatusBuilder_.clear();
      }
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return garsabex.grpc.BlockWorkerProto.internal_static_garsabex_grpc_block_UfsStatus_descriptor;
    }

    @Override
    public UfsStatus getDefaultInstanceForType() {
      return UfsStatus.getDefaultInstance();
    }

    /**
     * Differs from buildPartial only by the initialization check, which cannot fail here because
     * isInitialized always returns true.
     */
    @Override
    public UfsStatus build() {
      UfsStatus result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Builder presence bits differ from message bits for the last two fields. The builder uses
     * 0x80 for ufs_full_path and 0x100 for ufs_file_status, while the message uses 0x40 and 0x80,
     * so each flag is translated here. For example, builder bits 0x181 become message bits 0xC1.
     */
    @Override
    public UfsStatus buildPartial() {
      UfsStatus result = new UfsStatus(this);
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        to_bitField0_ |= 0x00000001;
      }
      // Strings are copied whether or not their bit is set. With the bit clear they hold the
      // default "", and hasName still reports false.
      result.name_ = name_;
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.isDirectory_ = isDirectory_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.lastModifiedTimeMs_ = lastModifiedTimeMs_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        to_bitField0_ |= 0x00000008;
      }
      result.owner_ = owner_;
      if (((from_bitField0_ & 0x00000010) != 0)) {
        to_bitField0_ |= 0x00000010;
      }
      result.group_ = group_;
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.mode_ = mode_;
        to_bitField0_ |= 0x00000020;
      }
      // The built message shares this map field with the builder. Freezing it forces the next
      // builder mutation through internalGetMutableXattr, which copies it first, so later puts
      // never reach an already built message.
      result.xattr_ = internalGetXattr();
      result.xattr_.makeImmutable();
      // Builder bit 0x80 (ufs_full_path) becomes message bit 0x40. Getting this mapping wrong
      // would make hasUfsFullPath or hasUfsFileStatus report the other field's presence.
      if (((from_bitField0_ & 0x00000080) != 0)) {
        to_bitField0_ |= 0x00000040;
      }
      result.ufsFullPath_ = ufsFullPath_;
      // Builder bit 0x100 becomes message bit 0x80. The value comes from the field builder when
      // one exists, because getUfsFileStatusFieldBuilder nulls ufsFileStatus_ once it takes over.
      if (((from_bitField0_ & 0x00000100) != 0)) {
        if (ufsFileStatusBuilder_ == null) {
          result.ufsFileStatus_ = ufsFileStatus_;
        } else {
          result.ufsFileStatus_ = ufsFileStatusBuilder_.build();
        }
        to_bitField0_ |= 0x00000080;
      }
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    /**
     * Uses the typed merge when possible; other message types go through the generic
     * descriptor-based merge.
     */
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof UfsStatus) {
        return mergeFrom((UfsStatus)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(UfsStatus other) {
      // Merging the shared default instance can change nothing, so it returns early without
      // calling onChanged.
      if (other == UfsStatus.getDefaultInstance()) return this;
      if (other.hasName()) {
        bitField0_ |= 0x00000001;
        // Copies the raw field, which may still be an undecoded ByteString, so no UTF-8 conversion
        // happens during a merge.
        name_ = other.name_;
        onChanged();
      }
      if (other.hasIsDirectory()) {
        setIsDirectory(other.getIsDirectory());
      }
      if (other.hasLastModifiedTimeMs()) {
        setLastModifiedTimeMs(other.getLastModifiedTimeMs());
      }
      if (other.hasOwner()) {
        bitField0_ |= 0x00000008;
        owner_ = other.owner_;
        onChanged();
      }
      if (other.hasGroup()) {
        bitField0_ |= 0x00000010;
        group_ = other.group_;
        onChanged();
      }
      if (other.hasMode()) {
        setMode(other.getMode());
      }
      // Entries from other are added on top of existing ones; a key present in both takes other's
      // value.
      internalGetMutableXattr().mergeFrom(
          other.internalGetXattr());
      if (other.hasUfsFullPath()) {
        // The builder-side flag for ufs_full_path is 0x80, not the message's 0x40.
        bitField0_ |= 0x00000080;
        ufsFullPath_ = other.ufsFullPath_;
        onChanged();
      }
      // A nested message already present is merged field by field rather than replaced.
      if (other.hasUfsFileStatus()) {
        mergeUfsFileStatus(other.getUfsFileStatus());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected up front, before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is (field number << 3) | wire type, so 10 is field 1 length-delimited and 16
          // is field 2 varint. Likewise, 802 is field 100 length-delimited (100 × 8 + 2). A tag of
          // 0 means the input is exhausted.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Strings are stored as raw bytes with no UTF-8 check. Decoding is deferred to
              // getName, so malformed bytes do not fail the parse.
              name_ = input.readBytes();
              // A repeated occurrence of a scalar field overwrites the earlier value, so the last
              // one on the wire wins.
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              isDirectory_ = input.readBool();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              lastModifiedTimeMs_ = input.readInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 34: {
              owner_ = input.readBytes();
              bitField0_ |= 0x00000008;
              break;
            } // case 34
            case 42: {
              group_ = input.readBytes();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 48: {
              mode_ = input.readInt32();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            case 58: {
              com.google.protobuf.MapEntry<String, ByteString>
              xattr__ = input.readMessage(
                  XattrDefaultEntryHolder.defaultEntry.getParserForType(),
                  extensionRegistry);
              // A key seen twice on the wire keeps the later value.
              internalGetMutableXattr().getMutableMap().put(
                  xattr__.getKey(), xattr__.getValue());
              break;
            } // case 58
            case 66: {
              ufsFullPath_ = input.readBytes();
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            // Repeated occurrences of field 100 merge into the same nested builder instead of
            // replacing it.
            case 802: {
              input.readMessage(
                  getUfsFileStatusFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000100;
              break;
            } // case 802
            default: {
              // Unrecognized fields go into the unknown field set and are written back out by
              // writeTo. A false result means an end-group tag closed this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Failures caused by the underlying stream surface as their original IOException rather
        // than wrapped.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so listeners see whatever fields were read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder presence bits match the message's for fields 1 to 6 but use 0x80 for ufs_full_path
     * and 0x100 for ufs_file_status. buildPartial translates them into the message layout.
     */
    private int bitField0_;

    private Object name_ = "";
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @return Whether the name field is set.
     */
    public boolean hasName() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @return The name.
     */
    public String getName() {
      // Builder copy of the lazy decoding: only valid UTF-8 replaces the stored bytes with a
      // String.
      Object ref = name_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          name_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @return The bytes for name.
     */
    public ByteString
        getNameBytes() {
      Object ref = name_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @param value The name to set.
     * @return This builder for chaining.
     */
    public Builder setName(
        String value) {
      // Null is rejected so the stored value is always a String or a ByteString; absence is
      // tracked only by the presence bit.
      if (value == null) { throw new NullPointerException(); }
      name_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearName() {
      // Restores the default instance's value "" and clears the bit.
      name_ = getDefaultInstance().getName();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Name of the UFS object.
     * </pre>
     *
     * <code>optional string name = 1;</code>
     * @param value The bytes for name to set.
     * @return This builder for chaining.
     */
    public Builder setNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      name_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private boolean isDirectory_ ;
    /**
     * <pre>
     * Indicates whether the ufs object is a directory
     * </pre>
     *
     * <code>optional bool is_directory = 2;</code>
     * @return Whether the isDirectory field is set.
     */
    @Override
    public boolean hasIsDirectory() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * Indicates whether the ufs object is a directory
     * </pre>
     *
     * <code>optional bool is_directory = 2;</code>
     * @return The isDirectory.
     */
    @Override
    public boolean getIsDirectory() {
      return isDirectory_;
    }
    /**
     * <pre>
     * Indicates whether the ufs object is a directory
     * </pre>
     *
     * <code>optional bool is_directory = 2;</code>
     * @param value The isDirectory to set.
     * @return This builder for chaining.
     */
    public Builder setIsDirectory(boolean value) {

      // Any value, including false, marks the field present.
      isDirectory_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Indicates whether the ufs object is a directory
     * </pre>
     *
     * <code>optional bool is_directory = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearIsDirectory() {
      // Clears both the bit and the value, so getIsDirectory reads false afterwards.
      bitField0_ = (bitField0_ & ~0x00000002);
      isDirectory_ = false;
      onChanged();
      return this;
    }

    private long lastModifiedTimeMs_ ;
    /**
     * <pre>
     * Last modification time in milliseconds
     * </pre>
     *
     * <code>optional int64 last_modified_time_ms = 3;</code>
     * @return Whether the lastModifiedTimeMs field is set.
     */
    @Override
    public boolean hasLastModifiedTimeMs() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <pre>
     * Last modification time in milliseconds
     * </pre>
     *
     * <code>optional int64 last_modified_time_ms = 3;</code>
     * @return The lastModifiedTimeMs.
     */
    @Override
    public long getLastModifiedTimeMs() {
      return lastModifiedTimeMs_;
    }
    /**
     * <pre>
     * Last modification time in milliseconds
     * </pre>
     *
     * <code>optional int64 last_modified_time_ms = 3;</code>
     * @param value The lastModifiedTimeMs to set.
     * @return This builder for chaining.
     */
    public Builder setLastModifiedTimeMs(long value) {

      lastModifiedTimeMs_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Last modification time in milliseconds
     * </pre>
     *
     * <code>optional int64 last_modified_time_ms = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearLastModifiedTimeMs() {
      bitField0_ = (bitField0_ & ~0x00000004);
      lastModifiedTimeMs_ = 0L;
      onChanged();
      return this;
    }

    private Object owner_ = "";
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @return Whether the owner field is set.
     */
    public boolean hasOwner() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @return The owner.
     */
    public String getOwner() {
      Object ref = owner_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          owner_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @return The bytes for owner.
     */
    public ByteString
        getOwnerBytes() {
      Object ref = owner_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        owner_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @param value The owner to set.
     * @return This builder for chaining.
     */
    public Builder setOwner(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      owner_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearOwner() {
      owner_ = getDefaultInstance().getOwner();
      bitField0_ = (bitField0_ & ~0x00000008);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * File owner
     * </pre>
     *
     * <code>optional string owner = 4;</code>
     * @param value The bytes for owner to set.
     * @return This builder for chaining.
     */
    public Builder setOwnerBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      owner_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }

    private Object group_ = "";
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @return Whether the group field is set.
     */
    public boolean hasGroup() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @return The group.
     */
    public String getGroup() {
      Object ref = group_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          group_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @return The bytes for group.
     */
    public ByteString
        getGroupBytes() {
      Object ref = group_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        group_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @param value The group to set.
     * @return This builder for chaining.
     */
    public Builder setGroup(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      group_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearGroup() {
      group_ = getDefaultInstance().getGroup();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * File group
     * </pre>
     *
     * <code>optional string group = 5;</code>
     * @param value The bytes for group to set.
     * @return This builder for chaining.
     */
    public Builder setGroupBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      group_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private int mode_ ;
    /**
     * <pre>
     * File mode
     * </pre>
     *
     * <code>optional int32 mode = 6;</code>
     * @return Whether the mode field is set.
     */
    @Override
    public boolean hasMode() {
      return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <pre>
     * File mode
     * </pre>
     *
     * <code>optional int32 mode = 6;</code>
     * @return The mode.
     */
    @Override
    public int getMode() {
      return mode_;
    }
    /**
     * <pre>
     * File mode
     * </pre>
     *
     * <code>optional int32 mode = 6;</code>
     * @param value The mode to set.
     * @return This builder for chaining.
     */
    public Builder setMode(int value) {

      mode_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * File mode
     * </pre>
     *
     * <code>optional int32 mode = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearMode() {
      bitField0_ = (bitField0_ & ~0x00000020);
      mode_ = 0;
      onChanged();
      return this;
    }

    private com.google.protobuf.MapField<
        String, ByteString> xattr_;
    private com.google.protobuf.MapField<String, ByteString>
    internalGetXattr() {
      // Reads never allocate; an unset map reads as a shared empty map field.
      if (xattr_ == null) {
        return com.google.protobuf.MapField.emptyMapField(
            XattrDefaultEntryHolder.defaultEntry);
      }
      return xattr_;
    }
    /**
     * Every mutation path goes through here. It creates the map field on first write and copies it
     * if buildPartial has frozen it, so a built message's map is never changed afterwards. It
     * calls onChanged even before anything is modified.
     */
    private com.google.protobuf.MapField<String, ByteString>
    internalGetMutableXattr() {
      onChanged();
      if (xattr_ == null) {
        xattr_ = com.google.protobuf.MapField.newMapField(
            XattrDefaultEntryHolder.defaultEntry);
      }
      if (!xattr_.isMutable()) {
        xattr_ = xattr_.copy();
      }
      return xattr_;
    }

    public int getXattrCount() {
      return internalGetXattr().getMap().size();
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    @Override
    public boolean containsXattr(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetXattr().getMap().containsKey(key);
    }
    /**
     * Use {@link #getXattrMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<String, ByteString> getXattr() {
      return getXattrMap();
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    @Override
    public java.util.Map<String, ByteString> getXattrMap() {
      return internalGetXattr().getMap();
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    @Override
    public ByteString getXattrOrDefault(
        String key,
        ByteString defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<String, ByteString> map =
          internalGetXattr().getMap();
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    @Override
    public ByteString getXattrOrThrow(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<String, ByteString> map =
          internalGetXattr().getMap();
      if (!map.containsKey(key)) {
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }
    /**
     * Goes through the mutable path so the cleared map is a private copy, not one shared with a
     * built message.
     */
    public Builder clearXattr() {
      internalGetMutableXattr().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    public Builder removeXattr(
        String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      internalGetMutableXattr().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public java.util.Map<String, ByteString>
    getMutableXattr() {
      // Changes made through the returned map land directly in this builder's map.
      return internalGetMutableXattr().getMutableMap();
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */
    public Builder putXattr(
        String key,
        ByteString value) {
      // Null keys and values are refused because a map entry has no way to encode them.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      internalGetMutableXattr().getMutableMap()
          .put(key, value);
      return this;
    }
    /**
     * <pre>
     * Extended attributes
     * </pre>
     *
     * <code>map&lt;string, bytes&gt; xattr = 7;</code>
     */

    public Builder putAllXattr(
        java.util.Map<String, ByteString> values) {
      internalGetMutableXattr().getMutableMap()
          .putAll(values);
      return this;
    }

    private Object ufsFullPath_ = "";
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @return Whether the ufsFullPath field is set.
     */
    public boolean hasUfsFullPath() {
      return ((bitField0_ & 0x00000080) != 0);
    }
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @return The ufsFullPath.
     */
    public String getUfsFullPath() {
      Object ref = ufsFullPath_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          ufsFullPath_ = s;
        }
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @return The bytes for ufsFullPath.
     */
    public ByteString
        getUfsFullPathBytes() {
      Object ref = ufsFullPath_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        ufsFullPath_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @param value The ufsFullPath to set.
     * @return This builder for chaining.
     */
    public Builder setUfsFullPath(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ufsFullPath_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @return This builder for chaining.
     */
    public Builder clearUfsFullPath() {
      ufsFullPath_ = getDefaultInstance().getUfsFullPath();
      bitField0_ = (bitField0_ & ~0x00000080);
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Full path of the UFS object
     * </pre>
     *
     * <code>optional string ufs_full_path = 8;</code>
     * @param value The bytes for ufsFullPath to set.
     * @return This builder for chaining.
     */
    public Builder setUfsFullPathBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      ufsFullPath_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }

    private garsabex.grpc.UfsFileStatus ufsFileStatus_;
    private com.google.protobuf.SingleFieldBuilderV3<
        garsabex.grpc.UfsFileStatus, garsabex.grpc.UfsFileStatus.Builder, garsabex.grpc.UfsFileStatusOrBuilder> ufsFileStatusBuilder_;
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     * @return Whether the ufsFileStatus field is set.
     */
    public boolean hasUfsFileStatus() {
      return ((bitField0_ & 0x00000100) != 0);
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     * @return The ufsFileStatus.
     */
    public garsabex.grpc.UfsFileStatus getUfsFileStatus() {
      if (ufsFileStatusBuilder_ == null) {
        return ufsFileStatus_ == null ? garsabex.grpc.UfsFileStatus.getDefaultInstance() : ufsFileStatus_;
      } else {
        // Reads the current value from the field builder, which reflects edits made through
        // getUfsFileStatusBuilder.
        return ufsFileStatusBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public Builder setUfsFileStatus(garsabex.grpc.UfsFileStatus value) {
      if (ufsFileStatusBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ufsFileStatus_ = value;
        onChanged();
      } else {
        ufsFileStatusBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000100;
      return this;
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public Builder setUfsFileStatus(
        garsabex.grpc.UfsFileStatus.Builder builderForValue) {
      if (ufsFileStatusBuilder_ == null) {
        ufsFileStatus_ = builderForValue.build();
        onChanged();
      } else {
        ufsFileStatusBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000100;
      return this;
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public Builder mergeUfsFileStatus(garsabex.grpc.UfsFileStatus value) {
      // Merges into the existing value only when one is set and is not the default instance.
      // Otherwise the argument simply becomes the value. The merged copy uses buildPartial, so no
      // initialization check runs on it.
      if (ufsFileStatusBuilder_ == null) {
        if (((bitField0_ & 0x00000100) != 0) &&
          ufsFileStatus_ != null &&
          ufsFileStatus_ != garsabex.grpc.UfsFileStatus.getDefaultInstance()) {
          ufsFileStatus_ =
            garsabex.grpc.UfsFileStatus.newBuilder(ufsFileStatus_).mergeFrom(value).buildPartial();
        } else {
          ufsFileStatus_ = value;
        }
        onChanged();
      } else {
        ufsFileStatusBuilder_.mergeFrom(value);
      }
      bitField0_ |= 0x00000100;
      return this;
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public Builder clearUfsFileStatus() {
      // Without a field builder the value is dropped. With one, it is cleared in place so the
      // field builder stays usable.
      if (ufsFileStatusBuilder_ == null) {
        ufsFileStatus_ = null;
        onChanged();
      } else {
        ufsFileStatusBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000100);
      return this;
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public garsabex.grpc.UfsFileStatus.Builder getUfsFileStatusBuilder() {
      // Asking for the nested builder marks the field present even if nothing is set on it yet.
      bitField0_ |= 0x00000100;
      onChanged();
      return getUfsFileStatusFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    public garsabex.grpc.UfsFileStatusOrBuilder getUfsFileStatusOrBuilder() {
      if (ufsFileStatusBuilder_ != null) {
        return ufsFileStatusBuilder_.getMessageOrBuilder();
      } else {
        return ufsFileStatus_ == null ?
            garsabex.grpc.UfsFileStatus.getDefaultInstance() : ufsFileStatus_;
      }
    }
    /**
     * <code>optional .garsabex.grpc.UfsFileStatus ufs_file_status = 100;</code>
     */
    private com.google.protobuf.SingleFieldBuilderV3<
        garsabex.grpc.UfsFileStatus, garsabex.grpc.UfsFileStatus.Builder, garsabex.grpc.UfsFileStatusOrBuilder>
        getUfsFileStatusFieldBuilder() {
      // Once the field builder exists it owns the nested value and ufsFileStatus_ is nulled. That
      // is why every accessor checks ufsFileStatusBuilder_ first.
      if (ufsFileStatusBuilder_ == null) {
        ufsFileStatusBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
            garsabex.grpc.UfsFileStatus, garsabex.grpc.UfsFileStatus.Builder, garsabex.grpc.UfsFileStatusOrBuilder>(
                getUfsFileStatus(),
                getParentForChildren(),
                isClean());
        ufsFileStatus_ = null;
      }
      return ufsFileStatusBuilder_;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:garsabex.grpc.block.UfsStatus)
  }

  // @@protoc_insertion_point(class_scope:garsabex.grpc.block.UfsStatus)
  private static final UfsStatus DEFAULT_INSTANCE;
  static {
    // This single empty instance is what getDefaultInstance returns and what newBuilder starts
    // from.
    DEFAULT_INSTANCE = new UfsStatus();
  }

  public static UfsStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * parser() and getParserForType return this same instance.
   */
  @Deprecated public static final Parser<UfsStatus>
      PARSER = new AbstractParser<UfsStatus>() {
    @Override
    public UfsStatus parsePartialFrom(
        CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing merges into a fresh builder and returns buildPartial, so parsed input never gets
      // an initialization check.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure the exception carries whatever was parsed so far, so callers can inspect the
        // partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other IOException from the input is wrapped, so this parser only throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<UfsStatus> parser() {
    return PARSER;
  }

  @Override
  public Parser<UfsStatus> getParserForType() {
    return PARSER;
  }

  @Override
  public UfsStatus getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}

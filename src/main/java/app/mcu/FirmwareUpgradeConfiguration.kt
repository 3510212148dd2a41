/*
 * Holds six firmware-upgrade settings and converts them to and from proto3 protobuf bytes. The
 * class is an immutable value, and its companion ADAPTER does all sizing, encoding and decoding.
 * The two nested enums each carry their own adapter that maps wire numbers to constants. Encoding
 * skips any field equal to its default, and decode starts every field at that same default, so the
 * original values come back. Bytes for unknown tags, or for enum numbers with no constant, are
 * kept in unknownFields and written back out, so they survive a decode and re-encode.
 */
package app.mcu

import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import okio.ByteString

/**
 * Every default here matches what decode assumes when that tag is absent; unknownFields holds raw
 * bytes from decoding that no field claimed.
 */
class FirmwareUpgradeConfiguration(
  val estimatedSwapTimeMs: Long = 0L,
  val eraseAppSettings: Boolean = false,
  val pipelineDepth: Long = 0L,
  val byteAlignment: ByteAlignment = ByteAlignment.DISABLED,
  val reassemblyBufferSize: Long = 0L,
  val firmwareUpgradeMode: FirmwareUpgradeMode = FirmwareUpgradeMode.TEST_ONLY,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<FirmwareUpgradeConfiguration, Nothing>(ADAPTER, unknownFields) {
  /**
   * No builder exists for this message, so calling newBuilder always throws AssertionError;
   * instances are made through the constructor with named arguments.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is FirmwareUpgradeConfiguration) return false
    // Unknown bytes count toward equality, so two values with equal settings but different
    // leftover bytes from decoding are not equal.
    if (unknownFields != other.unknownFields) return false
    if (estimatedSwapTimeMs != other.estimatedSwapTimeMs) return false
    if (eraseAppSettings != other.eraseAppSettings) return false
    if (pipelineDepth != other.pipelineDepth) return false
    if (byteAlignment != other.byteAlignment) return false
    if (reassemblyBufferSize != other.reassemblyBufferSize) return false
    if (firmwareUpgradeMode != other.firmwareUpgradeMode) return false
    return true
  }

  override fun hashCode(): Int {
    // super.hashCode caches the result in the Message base, and 0 means not yet computed, so the
    // hash is worked out once and reused.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      // It folds in each field as result * 37 plus that field's hash, using the same fields equals
      // compares, so equal values hash alike.
      result = result * 37 + estimatedSwapTimeMs.hashCode()
      result = result * 37 + eraseAppSettings.hashCode()
      result = result * 37 + pipelineDepth.hashCode()
      result = result * 37 + byteAlignment.hashCode()
      result = result * 37 + reassemblyBufferSize.hashCode()
      result = result * 37 + firmwareUpgradeMode.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    result += """estimatedSwapTimeMs=$estimatedSwapTimeMs"""
    result += """eraseAppSettings=$eraseAppSettings"""
    result += """pipelineDepth=$pipelineDepth"""
    result += """byteAlignment=$byteAlignment"""
    result += """reassemblyBufferSize=$reassemblyBufferSize"""
    result += """firmwareUpgradeMode=$firmwareUpgradeMode"""
    // unknownFields is not printed, and the prefix is the protobuf type name rather than the
    // Kotlin class name, e.g. a default value prints
    // ProtoFirmwareUpgradeConfiguration{estimatedSwapTimeMs=0, eraseAppSettings=false, ...}.
    return result.joinToString(prefix = "ProtoFirmwareUpgradeConfiguration{", separator = ", ", postfix = "}")
  }

  /**
   * Each constant's value is its wire number; DISABLED at 0 is the proto3 default, so it is never
   * written and is what an absent tag 4 decodes to.
   */
  enum class ByteAlignment(
    override val value: Int,
  ) : WireEnum {
    DISABLED(0),

    TWO_BYTE(1),

    FOUR_BYTE(2),

    EIGHT_BYTE(3),

    SIXTEEN_BYTE(4),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<ByteAlignment> = object : EnumAdapter<ByteAlignment>(
        ByteAlignment::class,
        Syntax.PROTO_3,
        DISABLED,
      ) {
        override fun fromValue(value: Int): ByteAlignment? = ByteAlignment.fromValue(value)
      }

      /**
       * Returns null for any number outside 0 to 4; during decode the EnumAdapter turns that null
       * into EnumConstantNotFoundException, which the message adapter catches.
       */
      fun fromValue(value: Int): ByteAlignment? = when (value) {
        0 -> DISABLED
        1 -> TWO_BYTE
        2 -> FOUR_BYTE
        3 -> EIGHT_BYTE
        4 -> SIXTEEN_BYTE
        else -> null
      }
    }
  }

  /**
   * TEST_ONLY at 0 is the default, so it is left off the wire and is what a missing tag 6 decodes
   * to.
   */
  enum class FirmwareUpgradeMode(
    override val value: Int,
  ) : WireEnum {
    TEST_ONLY(0),

    CONFIRM_ONLY(1),

    TEST_AND_CONFIRM(2),

    UPLOAD_ONLY(3),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<FirmwareUpgradeMode> = object : EnumAdapter<FirmwareUpgradeMode>(
        FirmwareUpgradeMode::class,
        Syntax.PROTO_3,
        TEST_ONLY,
      ) {
        override fun fromValue(value: Int): FirmwareUpgradeMode? = FirmwareUpgradeMode.fromValue(value)
      }

      /**
       * Maps 0 to 3 onto constants; any other number, such as 9, gives null.
       */
      fun fromValue(value: Int): FirmwareUpgradeMode? = when (value) {
        0 -> TEST_ONLY
        1 -> CONFIRM_ONLY
        2 -> TEST_AND_CONFIRM
        3 -> UPLOAD_ONLY
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<FirmwareUpgradeConfiguration> = object : ProtoAdapter<FirmwareUpgradeConfiguration>(
      FieldEncoding.LENGTH_DELIMITED, 
      FirmwareUpgradeConfiguration::class, 
      "type.googleapis.com/ProtoFirmwareUpgradeConfiguration", 
      Syntax.PROTO_3, 
      null, 
      "flutter_mcu.proto"
    ) {
      // Must count exactly the bytes both encode methods write, so it applies the same
      // skip-if-default tests. Example: with only pipelineDepth = 4 set, it gives 1 tag byte plus
      // 1 varint byte, 2 in all.
      override fun encodedSize(value: FirmwareUpgradeConfiguration): Int {
        var size = value.unknownFields.size
        // INT64 encodes a negative Long as a ten-byte varint, so a negative estimatedSwapTimeMs or
        // pipelineDepth costs 11 bytes with its tag.
        if (value.estimatedSwapTimeMs != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.estimatedSwapTimeMs)
        if (value.eraseAppSettings != false) size += ProtoAdapter.BOOL.encodedSizeWithTag(2, value.eraseAppSettings)
        if (value.pipelineDepth != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.pipelineDepth)
        if (value.byteAlignment != FirmwareUpgradeConfiguration.ByteAlignment.DISABLED) size += FirmwareUpgradeConfiguration.ByteAlignment.ADAPTER.encodedSizeWithTag(4, value.byteAlignment)
        // UINT64 reads the Long's bits as unsigned, so a negative Long here stands for a value
        // above Long.MAX_VALUE.
        if (value.reassemblyBufferSize != 0L) size += ProtoAdapter.UINT64.encodedSizeWithTag(5, value.reassemblyBufferSize)
        if (value.firmwareUpgradeMode != FirmwareUpgradeConfiguration.FirmwareUpgradeMode.TEST_ONLY) size += FirmwareUpgradeConfiguration.FirmwareUpgradeMode.ADAPTER.encodedSizeWithTag(6, value.firmwareUpgradeMode)
        return size
      }

      // Writes the fields in ascending tag order and the unknown bytes last; a field equal to its
      // default produces no bytes.
      override fun encode(writer: ProtoWriter, value: FirmwareUpgradeConfiguration) {
        if (value.estimatedSwapTimeMs != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.estimatedSwapTimeMs)
        if (value.eraseAppSettings != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.eraseAppSettings)
        if (value.pipelineDepth != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.pipelineDepth)
        if (value.byteAlignment != FirmwareUpgradeConfiguration.ByteAlignment.DISABLED) FirmwareUpgradeConfiguration.ByteAlignment.ADAPTER.encodeWithTag(writer, 4, value.byteAlignment)
        if (value.reassemblyBufferSize != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.reassemblyBufferSize)
        if (value.firmwareUpgradeMode != FirmwareUpgradeConfiguration.FirmwareUpgradeMode.TEST_ONLY) FirmwareUpgradeConfiguration.FirmwareUpgradeMode.ADAPTER.encodeWithTag(writer, 6, value.firmwareUpgradeMode)
        writer.writeBytes(value.unknownFields)
      }

      // ReverseProtoWriter fills its output from the end backwards, so this writes the unknown
      // bytes first and tags 6 down to 1, giving the same byte order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: FirmwareUpgradeConfiguration) {
        writer.writeBytes(value.unknownFields)
        if (value.firmwareUpgradeMode != FirmwareUpgradeConfiguration.FirmwareUpgradeMode.TEST_ONLY) FirmwareUpgradeConfiguration.FirmwareUpgradeMode.ADAPTER.encodeWithTag(writer, 6, value.firmwareUpgradeMode)
        if (value.reassemblyBufferSize != 0L) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.reassemblyBufferSize)
        if (value.byteAlignment != FirmwareUpgradeConfiguration.ByteAlignment.DISABLED) FirmwareUpgradeConfiguration.ByteAlignment.ADAPTER.encodeWithTag(writer, 4, value.byteAlignment)
        if (value.pipelineDepth != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.pipelineDepth)
        if (value.eraseAppSettings != false) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.eraseAppSettings)
        if (value.estimatedSwapTimeMs != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.estimatedSwapTimeMs)
      }

      // Every field starts at its default, and each tag read overwrites the matching variable, so
      // a tag seen twice keeps its last value. forEachTag returns the bytes gathered by
      // readUnknownField and addUnknownField.
      override fun decode(reader: ProtoReader): FirmwareUpgradeConfiguration {
        var estimatedSwapTimeMs: Long = 0L
        var eraseAppSettings: Boolean = false
        var pipelineDepth: Long = 0L
        var byteAlignment: FirmwareUpgradeConfiguration.ByteAlignment = FirmwareUpgradeConfiguration.ByteAlignment.DISABLED
        var reassemblyBufferSize: Long = 0L
        var firmwareUpgradeMode: FirmwareUpgradeConfiguration.FirmwareUpgradeMode = FirmwareUpgradeConfiguration.FirmwareUpgradeMode.TEST_ONLY
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> estimatedSwapTimeMs = ProtoAdapter.INT64.decode(reader)
            2 -> eraseAppSettings = ProtoAdapter.BOOL.decode(reader)
            3 -> pipelineDepth = ProtoAdapter.INT64.decode(reader)
            // An enum number with no constant, such as 7 for tag 4, leaves byteAlignment at
            // DISABLED and keeps 7 as an unknown varint under tag 4, so re-encoding writes it back
            // out.
            4 -> try {
              byteAlignment = FirmwareUpgradeConfiguration.ByteAlignment.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            5 -> reassemblyBufferSize = ProtoAdapter.UINT64.decode(reader)
            // Same handling for the mode: an unmatched number stays in unknownFields under tag 6,
            // and firmwareUpgradeMode remains TEST_ONLY.
            6 -> try {
              firmwareUpgradeMode = FirmwareUpgradeConfiguration.FirmwareUpgradeMode.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            else -> reader.readUnknownField(tag)
          }
        }
        return FirmwareUpgradeConfiguration(
          estimatedSwapTimeMs = estimatedSwapTimeMs,
          eraseAppSettings = eraseAppSettings,
          pipelineDepth = pipelineDepth,
          byteAlignment = byteAlignment,
          reassemblyBufferSize = reassemblyBufferSize,
          firmwareUpgradeMode = firmwareUpgradeMode,
          unknownFields = unknownFields
        )
      }

      // Copies every setting but not unknownFields, so the copy loses any bytes decoding could not
      // place; no setting is hidden or cleared.
      override fun redact(value: FirmwareUpgradeConfiguration): FirmwareUpgradeConfiguration = FirmwareUpgradeConfiguration(
        estimatedSwapTimeMs = value.estimatedSwapTimeMs,
        eraseAppSettings = value.eraseAppSettings,
        pipelineDepth = value.pipelineDepth,
        byteAlignment = value.byteAlignment,
        reassemblyBufferSize = value.reassemblyBufferSize,
        firmwareUpgradeMode = value.firmwareUpgradeMode
      )
    }
  }
}

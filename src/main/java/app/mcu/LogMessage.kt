/*
 * Carries one log entry (its text, category, level and a Long timestamp) and turns it into and out
 * of proto3 bytes. The companion ADAPTER does the sizing, encoding and decoding, and the
 * LogCategory and LogLevel enums each supply an adapter that maps wire numbers to constants.
 * Fields equal to their defaults are left off the wire and restored on decode: empty text,
 * TRANSPORT, DEBUG and 0. So a TRANSPORT or DEBUG entry is encoded the same as one without those
 * fields. Unknown tags and enum numbers with no constant are kept in unknownFields and written
 * back on encode.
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
import com.squareup.wire.internal.sanitize
import okio.ByteString

/**
 * logDateTime is a plain Long whose unit this code does not fix; 0 is both its default and what an
 * absent tag 4 decodes to.
 */
class LogMessage(
  val message: String = "",
  val logCategory: LogCategory = LogCategory.TRANSPORT,
  val logLevel: LogLevel = LogLevel.DEBUG,
  val logDateTime: Long = 0L,
  unknownFields: ByteString = ByteString.EMPTY,
) : Message<LogMessage, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder; newBuilder always throws AssertionError.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is LogMessage) return false
    // Leftover unknown bytes take part in equality, matching their use in hashCode below.
    if (unknownFields != other.unknownFields) return false
    if (message != other.message) return false
    if (logCategory != other.logCategory) return false
    if (logLevel != other.logLevel) return false
    if (logDateTime != other.logDateTime) return false
    return true
  }

  override fun hashCode(): Int {
    // 0 in the cached super.hashCode means not yet computed, so the hash is worked out once and
    // then reused.
    var result = super.hashCode
    if (result == 0) {
      result = unknownFields.hashCode()
      result = result * 37 + message.hashCode()
      result = result * 37 + logCategory.hashCode()
      result = result * 37 + logLevel.hashCode()
      result = result * 37 + logDateTime.hashCode()
      super.hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = mutableListOf<String>()
    // message is the only free text, and it alone goes through sanitize before joining;
    // unknownFields is not printed.
    result += """message=${sanitize(message)}"""
    result += """logCategory=$logCategory"""
    result += """logLevel=$logLevel"""
    result += """logDateTime=$logDateTime"""
    return result.joinToString(prefix = "ProtoLogMessage{", separator = ", ", postfix = "}")
  }

  /**
   * Wire numbers run 0 to 9 in declaration order; TRANSPORT at 0 is the default and is never
   * written.
   */
  enum class LogCategory(
    override val value: Int,
  ) : WireEnum {
    TRANSPORT(0),

    CONFIG(1),

    CRASH(2),

    DEFAULT(3),

    FS(4),

    IMAGE(5),

    LOG(6),

    RUN_TEST(7),

    STATS(8),

    DFU(9),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<LogCategory> = object : EnumAdapter<LogCategory>(
        LogCategory::class,
        Syntax.PROTO_3,
        TRANSPORT,
      ) {
        override fun fromValue(value: Int): LogCategory? = LogCategory.fromValue(value)
      }

      /**
       * Any number below 0 or above 9 yields null, which the EnumAdapter turns into
       * EnumConstantNotFoundException during decode.
       */
      fun fromValue(value: Int): LogCategory? = when (value) {
        0 -> TRANSPORT
        1 -> CONFIG
        2 -> CRASH
        3 -> DEFAULT
        4 -> FS
        5 -> IMAGE
        6 -> LOG
        7 -> RUN_TEST
        8 -> STATS
        9 -> DFU
        else -> null
      }
    }
  }

  /**
   * Numbers 0 to 5 follow declaration order; DEBUG at 0 is the default, so a DEBUG entry carries
   * no tag 3.
   */
  enum class LogLevel(
    override val value: Int,
  ) : WireEnum {
    DEBUG(0),

    VERBOSE(1),

    INFO(2),

    APPLICATION(3),

    WARNING(4),

    ERROR(5),
    ;

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<LogLevel> = object : EnumAdapter<LogLevel>(
        LogLevel::class,
        Syntax.PROTO_3,
        DEBUG,
      ) {
        override fun fromValue(value: Int): LogLevel? = LogLevel.fromValue(value)
      }

      /**
       * Returns null for anything outside 0 to 5, such as 6.
       */
      fun fromValue(value: Int): LogLevel? = when (value) {
        0 -> DEBUG
        1 -> VERBOSE
        2 -> INFO
        3 -> APPLICATION
        4 -> WARNING
        5 -> ERROR
        else -> null
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<LogMessage> = object : ProtoAdapter<LogMessage>(
      FieldEncoding.LENGTH_DELIMITED, 
      LogMessage::class, 
      "type.googleapis.com/ProtoLogMessage", 
      Syntax.PROTO_3, 
      null, 
      "flutter_mcu.proto"
    ) {
      // Mirrors the encode tests exactly so the counted size equals the written bytes. Example:
      // message "hi" alone gives 1 tag byte, 1 length byte and 2 UTF-8 bytes, 4 in all.
      override fun encodedSize(value: LogMessage): Int {
        var size = value.unknownFields.size
        // The size counts UTF-8 bytes, not characters, so a character such as é adds 2.
        if (value.message != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.message)
        if (value.logCategory != LogMessage.LogCategory.TRANSPORT) size += LogMessage.LogCategory.ADAPTER.encodedSizeWithTag(2, value.logCategory)
        if (value.logLevel != LogMessage.LogLevel.DEBUG) size += LogMessage.LogLevel.ADAPTER.encodedSizeWithTag(3, value.logLevel)
        if (value.logDateTime != 0L) size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.logDateTime)
        return size
      }

      // Writes the fields in ascending tag order, 1 to 4, then the unknown bytes.
      override fun encode(writer: ProtoWriter, value: LogMessage) {
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.message)
        if (value.logCategory != LogMessage.LogCategory.TRANSPORT) LogMessage.LogCategory.ADAPTER.encodeWithTag(writer, 2, value.logCategory)
        if (value.logLevel != LogMessage.LogLevel.DEBUG) LogMessage.LogLevel.ADAPTER.encodeWithTag(writer, 3, value.logLevel)
        if (value.logDateTime != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.logDateTime)
        writer.writeBytes(value.unknownFields)
      }

      // Writes in reverse, with the unknown bytes first and tag 4 down to 1, so the bytes come out
      // in the same order as the forward encode.
      override fun encode(writer: ReverseProtoWriter, value: LogMessage) {
        writer.writeBytes(value.unknownFields)
        if (value.logDateTime != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 4, value.logDateTime)
        if (value.logLevel != LogMessage.LogLevel.DEBUG) LogMessage.LogLevel.ADAPTER.encodeWithTag(writer, 3, value.logLevel)
        if (value.logCategory != LogMessage.LogCategory.TRANSPORT) LogMessage.LogCategory.ADAPTER.encodeWithTag(writer, 2, value.logCategory)
        if (value.message != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.message)
      }

      // Each variable starts at the default the encoders skip, so a missing tag yields that
      // default, and a repeated tag keeps its last value.
      override fun decode(reader: ProtoReader): LogMessage {
        var message: String = ""
        var logCategory: LogMessage.LogCategory = LogMessage.LogCategory.TRANSPORT
        var logLevel: LogMessage.LogLevel = LogMessage.LogLevel.DEBUG
        var logDateTime: Long = 0L
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> message = ProtoAdapter.STRING.decode(reader)
            // A category number with no constant, such as 12, leaves logCategory at TRANSPORT and
            // stores 12 as an unknown varint under tag 2, so it survives re-encoding.
            2 -> try {
              logCategory = LogMessage.LogCategory.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            // Same handling for levels: an unmatched number stays in unknownFields under tag 3,
            // and logLevel remains DEBUG.
            3 -> try {
              logLevel = LogMessage.LogLevel.ADAPTER.decode(reader)
            } catch (e: EnumConstantNotFoundException) {
              reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
            }
            4 -> logDateTime = ProtoAdapter.INT64.decode(reader)
            else -> reader.readUnknownField(tag)
          }
        }
        return LogMessage(
          message = message,
          logCategory = logCategory,
          logLevel = logLevel,
          logDateTime = logDateTime,
          unknownFields = unknownFields
        )
      }

      // Keeps all four fields, the log text included, and drops only unknownFields.
      override fun redact(value: LogMessage): LogMessage = LogMessage(
        message = value.message,
        logCategory = value.logCategory,
        logLevel = value.logLevel,
        logDateTime = value.logDateTime
      )
    }
  }
}

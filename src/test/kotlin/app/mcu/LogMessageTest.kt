/*
 * Tests LogMessage.ADAPTER against hand-built wire bytes. The full and fullBytes fixtures check
 * that encoding, forward writing, encodedSize and decoding agree. The tests also cover how
 * defaults are left out, how an unlisted LogLevel and an unknown tag are kept, and how equality,
 * toString escaping and redact behave.
 */
package app.mcu

import app.mcu.LogMessage.LogCategory
import app.mcu.LogMessage.LogLevel
import com.squareup.wire.ProtoWriter
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class LogMessageTest {
  private val adapter = LogMessage.ADAPTER
  private val full = LogMessage("boot ok", LogCategory.IMAGE, LogLevel.WARNING, 1_700_000_000_000L)
  // "boot ok" is length-delimited (07 and its UTF-8), then IMAGE = 5, WARNING = 4 and the time.
  private val fullBytes = "0a07626f6f74206f6b" + "1005" + "1804" + "2080d095ffbc31"

  @Test fun encodesEveryFieldAndDecodesBack() {
    assertEquals(fullBytes.decodeHex(), adapter.encodeByteString(full))
    assertEquals(full, adapter.decode(fullBytes.decodeHex()))
  }

  @Test fun encodedSizeAndForwardWriterMatchEncode() {
    val buffer = Buffer()
    adapter.encode(ProtoWriter(buffer), full)
    assertEquals(fullBytes.decodeHex(), buffer.readByteString())
    // fullBytes has 40 hex digits, so encodedSize must be 20: nine bytes for the string, two for
    // each enum and seven for the time.
    assertEquals(fullBytes.length / 2, adapter.encodedSize(full))
  }

  @Test fun defaultsAreNotWritten() {
    assertEquals(ByteString.EMPTY, adapter.encodeByteString(LogMessage()))
    assertEquals(LogMessage(), adapter.decode(ByteString.EMPTY))
  }

  @Test fun decodeKeepsUnlistedLevelAndUnknownTag() {
    // Tag 3 = 9 is no LogLevel; tag 5 is not in the message.
    val decoded = adapter.decode("18092801".decodeHex())
    // The unlisted level and the unknown tag both land in unknownFields in their original order,
    // and every known field keeps its default; re-encoding gives back the same four bytes.
    assertEquals(LogMessage(unknownFields = "18092801".decodeHex()), decoded)
    assertEquals("18092801".decodeHex(), adapter.encodeByteString(decoded))
  }

  @Test fun equalityIncludesUnknownFields() {
    val copy = adapter.decode(fullBytes.decodeHex())
    assertEquals(full, copy)
    assertEquals(full.hashCode(), copy.hashCode())
    // Appending 28 01, an unknown tag 5, is enough to make the messages unequal.
    assertNotEquals(full, adapter.decode((fullBytes + "2801").decodeHex()))
  }

  @Test fun toStringSanitizesTheMessage() {
    // Commas and braces in message get a backslash in front, so a, {b} prints as a\, \{b\} and
    // cannot be mistaken for the field separators.
    assertEquals(
      "ProtoLogMessage{message=a\\, \\{b\\}, logCategory=IMAGE, logLevel=WARNING, logDateTime=1700000000000}",
      LogMessage("a, {b}", LogCategory.IMAGE, LogLevel.WARNING, 1_700_000_000_000L).toString(),
    )
  }

  @Test fun redactDropsUnknownFields() {
    // redact must return a message equal to full, so it drops the appended tag 5 and keeps the
    // four known values.
    assertEquals(full, adapter.redact(adapter.decode((fullBytes + "2801").decodeHex())))
  }
}

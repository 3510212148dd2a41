/*
 * Tests FirmwareUpgradeConfiguration.ADAPTER against hand-built wire bytes. The shared full and
 * fullBytes fixtures check every path: encodeByteString, ProtoWriter, encodedSize and decode. The
 * tests also cover how defaults are left out, how unknown tags and enum values are kept, and how
 * equals, toString and redact behave.
 */
package app.mcu

import app.mcu.FirmwareUpgradeConfiguration.ByteAlignment
import app.mcu.FirmwareUpgradeConfiguration.FirmwareUpgradeMode
import com.squareup.wire.ProtoWriter
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Test

class FirmwareUpgradeConfigurationTest {
  private val adapter = FirmwareUpgradeConfiguration.ADAPTER
  private val full = FirmwareUpgradeConfiguration(4000L, true, 3L, ByteAlignment.FOUR_BYTE, -1L, FirmwareUpgradeMode.UPLOAD_ONLY)
  // Tags 1 to 6 in order; 4000 is the varint a0 1f, and -1 as UINT64 takes ten bytes.
  private val fullBytes = "08a01f100118032002" + "28ffffffffffffffffff01" + "3003"

  @Test fun encodesEveryFieldAndDecodesBack() {
    assertEquals(fullBytes.decodeHex(), adapter.encodeByteString(full))
    assertEquals(full, adapter.decode(fullBytes.decodeHex()))
  }

  @Test fun encodedSizeAndForwardWriterMatchEncode() {
    val buffer = Buffer()
    adapter.encode(ProtoWriter(buffer), full)
    assertEquals(fullBytes.decodeHex(), buffer.readByteString())
    // fullBytes holds two hex digits per byte, so encodedSize must be 44 / 2 = 22: nine bytes for
    // tags 1 to 4, eleven for tag 5 and two for tag 6.
    assertEquals(fullBytes.length / 2, adapter.encodedSize(full))
  }

  @Test fun defaultsAreNotWritten() {
    assertEquals(ByteString.EMPTY, adapter.encodeByteString(FirmwareUpgradeConfiguration()))
    assertEquals(FirmwareUpgradeConfiguration(), adapter.decode(ByteString.EMPTY))
  }

  @Test fun decodeKeepsUnknownsAndLastRepeatedValueWins() {
    // Tag 4 = 7 is no ByteAlignment, tag 9 is not in the message, tag 3 comes twice.
    val decoded = adapter.decode("2007480118031805".decodeHex())
    // The unlisted value 7 leaves byteAlignment at DISABLED, and its raw bytes 20 07 go to
    // unknownFields with tag 9's 48 01; of the two tag 3 values, only the later 5 is kept.
    assertEquals(ByteAlignment.DISABLED, decoded.byteAlignment)
    assertEquals(5L, decoded.pipelineDepth)
    assertEquals("20074801".decodeHex(), decoded.unknownFields)
    // Re-encoding writes the known field 18 05 first and then the unknown bytes unchanged, so the
    // output order differs from the input.
    assertEquals("180520074801".decodeHex(), adapter.encodeByteString(decoded))
  }

  @Test fun equalityIncludesUnknownFields() {
    val copy = adapter.decode(fullBytes.decodeHex())
    assertEquals(full, copy)
    assertEquals(full.hashCode(), copy.hashCode())
    // Appending 48 01 adds only an unknown tag 9, yet the messages differ, so equals compares
    // unknownFields.
    assertNotEquals(full, adapter.decode((fullBytes + "4801").decodeHex()))
  }

  @Test fun toStringNamesTheProtoTypeAndEveryField() {
    assertEquals(
      "ProtoFirmwareUpgradeConfiguration{estimatedSwapTimeMs=4000, eraseAppSettings=true, pipelineDepth=3, " +
        "byteAlignment=FOUR_BYTE, reassemblyBufferSize=-1, firmwareUpgradeMode=UPLOAD_ONLY}",
      full.toString(),
    )
  }

  @Test fun redactDropsUnknownFields() {
    // The redacted copy equals full, so redact clears unknownFields and keeps the six known
    // values.
    assertEquals(full, adapter.redact(adapter.decode((fullBytes + "4801").decodeHex())))
  }
}

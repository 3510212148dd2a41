package app.mcu

// Example: encodes one message of each class through its ADAPTER, prints the bytes as hex, then
// decodes them and prints the decoded message.
fun main() {
  val config = FirmwareUpgradeConfiguration(
    estimatedSwapTimeMs = 4000L,
    eraseAppSettings = true,
    byteAlignment = FirmwareUpgradeConfiguration.ByteAlignment.FOUR_BYTE,
    firmwareUpgradeMode = FirmwareUpgradeConfiguration.FirmwareUpgradeMode.TEST_AND_CONFIRM,
  )
  val configBytes = FirmwareUpgradeConfiguration.ADAPTER.encodeByteString(config)
  println(configBytes.hex())
  println(FirmwareUpgradeConfiguration.ADAPTER.decode(configBytes))

  val log = LogMessage("upload done", LogMessage.LogCategory.IMAGE, LogMessage.LogLevel.INFO, System.currentTimeMillis())
  val logBytes = LogMessage.ADAPTER.encodeByteString(log)
  println(logBytes.hex())
  println(LogMessage.ADAPTER.decode(logBytes))
}

// Stand-in for zxing's ResultMetadataType: only the keys TaskRunner kind 17 reads.
package K4

enum class m_2 { UPC_EAN_EXTENSION, ORIENTATION, ERROR_CORRECTION_LEVEL, BYTE_SEGMENTS }

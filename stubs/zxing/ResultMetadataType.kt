// Stand-in for zxing's ResultMetadataType: only the keys TaskRunner kind 17 reads.
package zxing

enum class ResultMetadataType { UPC_EAN_EXTENSION, ORIENTATION, ERROR_CORRECTION_LEVEL, BYTE_SEGMENTS }

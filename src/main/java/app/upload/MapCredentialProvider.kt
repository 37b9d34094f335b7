/*
 * Supplies OSS temporary credentials read from a map under four fixed keys.
 */
package app.upload

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken

/**
 * 基于Map的凭证提供器
 * 从参数中获取临时凭证信息，缺少任一项时抛出异常
 */
class MapCredentialProvider(
    private val credentials: Map<String, Any?>
) : OSSFederationCredentialProvider() {

    /**
     * Each call builds a new token from the map; a missing key or a non-String value makes its
     * cast throw.
     */
    override fun getFederationToken(): OSSFederationToken {
        return OSSFederationToken(
            credentials["AccessKeyId"] as String,
            credentials["AccessKeySecret"] as String,
            credentials["SecurityToken"] as String,
            credentials["Expiration"] as String
        )
    }
}

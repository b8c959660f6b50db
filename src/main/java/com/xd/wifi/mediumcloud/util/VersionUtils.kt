package com.xd.wifi.mediumcloud.util

/**
 * 版本比较工具类，用于判断版本号是否需要提示更新
 *
 * 通过伴生对象提供版本比较功能，按点号分段逐段比较版本号（如 1.0.0, 1.1.0）。
 */
class VersionUtils {

    /**
     * 版本比较器伴生对象，提供版本比较的具体实现
     */
    companion object VersionChecker {
        /**
         * 比较两个版本号
         * @param currentVersion 当前本地版本号（如"1.0.0"）
         * @param remoteVersion 远程最新版本号（如"1.1.0"）
         * @return 如果远程版本比当前版本新，返回 true（需要更新）；
         *         如果远程版本比当前版本旧或相同，或任一版本号为 null，返回 false（无需更新）
         */
        fun isOlderVersion(currentVersion: String?, remoteVersion: String?): Boolean {
            // A missing version on either side is treated as "no update needed".
            if (currentVersion == null || remoteVersion == null) {
                return false
            }
            // 分割版本号为数字部分数组
            val currentParts = currentVersion.split("\\.".toRegex())
            // Each segment counts by its leading digits, so "0-beta" counts as 0 and a segment
            // without digits as 0.
            val remoteParts = remoteVersion.split("\\.".toRegex())

            // 比较每个部分
            for (i in remoteParts.indices) {
                // 当前版本缺少的部分按 0 处理
                val currentNum = if (i < currentParts.size) currentParts[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0 else 0
                val remoteNum = remoteParts[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                // 远程版本某个部分大于当前版本，需要更新
                if (remoteNum > currentNum) {
                    return true
                }
                // 当前版本某个部分大于远程版本，无需更新
                if (remoteNum < currentNum) {
                    return false
                }

            }
            // 所有部分都相同，无需更新
            return false
        }

    }
}

// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontProviderHelper: only the type TaskRunnable kind 6 null-checks.
package emoji2

class FontProvider

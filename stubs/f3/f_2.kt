// Stand-in name for ExoPlayer's Subtitle as the shrinker renamed it: DelegateDispatcher's single-cue subtitle role implements it.
package f3

typealias f_2 = com.google.android.exoplayer2.text.Subtitle

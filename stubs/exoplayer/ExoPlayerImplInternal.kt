// Stand-in for ExoPlayer's internal ExoPlayerImplInternal: type only, TaskRunner's last branch casts to it.
package exoplayer

class ExoPlayerImplInternal

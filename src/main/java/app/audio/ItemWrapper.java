package app.audio;

/**
 * Wraps an AudioPlugin so it can sit in PcmTrackManager.eventChannels.
 */
public final class ItemWrapper {
   public final AudioPlugin plugin;

   public ItemWrapper(AudioPlugin plugin) {
      super();
      this.plugin = plugin;
   }
}

package app.audio;

/**
 * Wraps an AudioPlugin so it can sit in PcmTrackManager's pending list.
 */
public final class ItemWrapper {
   public final AudioPlugin data;

   public ItemWrapper(AudioPlugin data) {
      super();
      this.data = data;
   }
}

package pathprovider;

/** The shared storage folders that Dart can ask the external paths of; index is sent over the codec. */
public enum PathType {
    ROOT(0), MUSIC(1), PODCASTS(2), RINGTONES(3), ALARMS(4), NOTIFICATIONS(5), PICTURES(6), MOVIES(7),
    DOWNLOADS(8), DCIM(9), DOCUMENTS(10);

    public final int index;

    PathType(int index) {
        this.index = index;
    }
}

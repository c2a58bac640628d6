package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Event;

/** An event the landscape tells its host, such as "openAlarmClock". */
public class LandscapeHostEvent extends Event {
    public LandscapeHostEvent(String type) {
        super(type);
    }

    public String getType() {
        return type;
    }
}

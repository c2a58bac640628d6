/*
 * Holds one Moment and one Day for a location and a name, created with the model and returned as
 * the same instances on every call. The model's onChange is its own signal: moment.apply()
 * dispatches only on the Moment's signal, so the model's listeners hear only calls to this
 * apply(). dispose() does nothing.
 */
package yo.lib.mp.model.location.moment;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** The moment a location is shown at; apply() tells the listeners of onChange. */
public class MomentModel {
    public final Signal<Event> onChange = new Signal<>();
    public final Object location;
    public final String name;
    private final Moment moment = new Moment();
    private final Day day = new Day();

    public MomentModel(Object location, String name) {
        this.location = location;
        this.name = name;
    }

    public Moment getMoment() {
        return moment;
    }

    public Day getDay() {
        return day;
    }

    public void apply() {
        onChange.dispatch(new Event("change"));
    }

    public void dispose() {
    }
}

/*
 * Pairs a showcase answer's raw JSON text with its parsed server model, both set once in the
 * constructor; these are the two values ShowcaseModel.updateWithServerJson takes.
 */
package yo.lib.model.landscape;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseModel;

/**
 * A showcase answer: the server's JSON text and its parsed model.
 */
public final class ShowcaseResponseWrapper {
    private final String json;
    private final ServerShowcaseModel serverShowcase;

    public ShowcaseResponseWrapper(String json, ServerShowcaseModel serverShowcase) {
        this.json = json;
        this.serverShowcase = serverShowcase;
    }

    public String getJson() {
        return json;
    }

    public ServerShowcaseModel getServerShowcase() {
        return serverShowcase;
    }
}

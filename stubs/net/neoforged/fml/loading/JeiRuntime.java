// Stand-in for JEI's runtime as the loader drives it: only what the stand-in loader calls.
package net.neoforged.fml.loading;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.JeiRegistrations;

public final class JeiRuntime {
    private JeiRuntime() {}

    /** Runs a @JeiPlugin's registrations; the result keeps (and prints) what it registered. */
    public static JeiRegistrations run(Object plugin) {
        return JeiRegistrations.run((IModPlugin) plugin);
    }
}

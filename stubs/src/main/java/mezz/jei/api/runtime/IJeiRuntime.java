// Stand-in for JEI 15's API (host API).
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;

public interface IJeiRuntime {
    IJeiKeyMappings getKeyMappings();

    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}

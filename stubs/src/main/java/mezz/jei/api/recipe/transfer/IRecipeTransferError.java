// Stand-in for JEI 15's API (host API): why a transfer cannot be done.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
}

// Stand-in for the JEI API: only the members this mod calls.
package mezz.jei.api.gui.ingredient;

/** The slots of a drawn recipe (the mod only passes it through). */
public interface IRecipeSlotsView {
}

/*
 * Checks Calculator's static rules directly against the client world's recipes, without using the
 * screen. The pack holds two torch recipes with different yields and three lamp recipes that each
 * make 2 but differ in input count and id. It also holds ruby tags under the c, forge and
 * minecraft namespaces and a crown whose inputs mix those tags with plain items. recipeFor and
 * requirements turn Calculator's answers into short strings to compare.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The calculator's rules: crafts, recipe choice, merging by item and by shared tags. */
class CalculatorRulesTest extends ClientTestBase {
    @BeforeAll
    static void setUp() {
        start("rules", false);
        // torch_4 makes 4 from a coal and a stick, torch_16 makes 16 from one coal block, so which
        // one is best depends on the amount.
        shaped("torch_4", "minecraft:torch", 4, "C/S", "C", "minecraft:coal", "S", "minecraft:stick");
        shaped("torch_16", "minecraft:torch", 16, "C", "C", "minecraft:coal_block");
        // lamp_a takes two glowstone, while lamp_b and lamp_c take one input each and differ only
        // by id.
        shaped("lamp_a", "minecraft:lamp", 2, "GG", "G", "minecraft:glowstone");
        shaped("lamp_b", "minecraft:lamp", 2, "G", "G", "minecraft:glowstone");
        shaped("lamp_c", "minecraft:lamp", 2, "G", "G", "minecraft:sea_lantern");
        tag("c", "gems/ruby", "minecraft:ruby", "othermod:ruby");
        tag("forge", "dusts/ruby", "minecraft:ruby", "othermod:ruby");
        tag("forge", "ores/ruby", "minecraft:ruby", "othermod:ruby");
        tag("minecraft", "shiny", "minecraft:ruby", "othermod:ruby");
        shaped("crown", "minecraft:crown", 1, "RXR/PPY", "R", "#c:gems/ruby", "X", "#minecraft:shiny", "P", "minecraft:paper",
                "Y", "minecraft:ruby");
        joinWorld();
    }

    @Test
    void craftsRoundUpAndTheRecipeWithLeastOvershootThenFewestInputsThenIdWins() {
        // For 10 torches, torch_4 takes 3 crafts and overshoots by 2, while torch_16 overshoots by
        // 6.
        assertEquals("minecraft:torch_4", recipeFor("minecraft:torch", 10));
        // For 16 torches neither recipe overshoots, so the fewer inputs of torch_16 decide.
        assertEquals("minecraft:torch_16", recipeFor("minecraft:torch", 16));
        // Every lamp recipe overshoots by 1; lamp_a has more inputs, and lamp_b beats lamp_c on
        // id.
        assertEquals("minecraft:lamp_b", recipeFor("minecraft:lamp", 1));
        assertEquals("[coal 3, stick 3]", requirements("minecraft:torch", 10, "minecraft:torch_4"));
        // lamp_a does not make torches, so it gives no requirements.
        assertEquals("[]", requirements("minecraft:torch", 10, "minecraft:lamp_a"));
    }

    @Test
    void optionsSharingForgeOrCTagsMergeUnderTheHighestRankedTagAndTheSameItemAddsUp() {
        List<Calculator.Requirement> crown = Calculator.calculate(client.minecraft.f_91073_, stack("minecraft:crown"), 3,
                new ResourceLocation("minecraft:crown"));
        // Per crown there are two R and one X, both ruby options sharing forge tags, so 3 crowns
        // need 9 under forge:ores/ruby with 2 alternatives. Two paper per crown gives 6. The plain
        // ruby slot keeps its own item key: 3.
        assertEquals("[ruby 9 tag:forge:ores/ruby 2, paper 6 item:minecraft:paper|nbt: 1, ruby 3 item:minecraft:ruby|nbt: 1]", crown.stream()
                .map(r -> ForgeRegistries.ITEMS.getKey(r.stack().m_41720_()).m_135815_() + " " + r.amount() + " " + r.mergeKey()
                        + " " + r.alternatives().size()).toList().toString());
    }

    private static String recipeFor(String item, long amount) {
        // When no recipe fits, the null id is turned into the text "null".
        return String.valueOf(Calculator.findDirectRecipeId(client.minecraft.f_91073_, stack(item), amount));
    }

    private static String requirements(String item, long amount, String recipe) {
        return Calculator.calculate(client.minecraft.f_91073_, stack(item), amount, new ResourceLocation(recipe)).stream()
                .map(r -> ForgeRegistries.ITEMS.getKey(r.stack().m_41720_()).m_135815_() + " " + r.amount()).toList().toString();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }
}

/*
 * Keeps a process-wide, most-recent-first list of past calculations. push copies the target, its
 * material snapshots and chosen recipe ids into an Entry and puts it at the front, and entries
 * hands out an immutable copy of the list. Both methods hold the class lock, so only one thread at
 * a time touches the shared static list.
 */
package com.Velredex.JustCalculatorUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CalculatorHistory {
	/**
	 * Maximum number of entries kept; push trims the oldest once the list grows past it.
	 */
	public static final int LIMIT = 8;

	private static final List<Entry> ENTRIES = new ArrayList<>();

	private CalculatorHistory() {
	}

	public record MaterialSnapshot(
			ItemStack stack,
			long amount,
			int tint,
			List<ItemStack> alternatives,
			String mergeKey
	) {
		public MaterialSnapshot(ItemStack stack, long amount, int tint) {
			this(
					stack,
					amount,
					tint,
					stack == null || stack.m_41619_() ? List.of() : List.of(stack.m_255036_(1)),
					stack == null || stack.m_41619_() ? "item:empty" : mergeKeyOf(stack)
			);
		}

		/**
		 * The key is item:<registry id> with no nbt part, so its form differs from the keys
		 * Calculator builds for the same stack.
		 */
		private static String mergeKeyOf(ItemStack stack) {
			if (stack == null || stack.m_41619_()) {
				return "item:empty";
			}
			var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
			return "item:" + (id == null ? "unknown" : id);
		}
	}

	public record Entry(ItemStack stack, long amount, List<MaterialSnapshot> materials, Map<Item, ResourceLocation> selectedRecipes) {
	}

	/**
	 * Ignores empty stacks and non-positive amounts. An earlier entry for the same item is dropped
	 * whatever its amount or nbt, so each item appears at most once; with LIMIT 8, a ninth
	 * distinct item pushes out the oldest.
	 */
	public static synchronized void push(ItemStack stack, long amount, List<MaterialSnapshot> materials, Map<Item, ResourceLocation> selectedRecipes) {
		if (stack.m_41619_() || amount <= 0L) {
			return;
		}
		Item targetItem = stack.m_41720_();
		ENTRIES.removeIf(entry -> entry.stack().m_41720_() == targetItem);
		ENTRIES.add(0, new Entry(
				stack.m_255036_(1),
				amount,
				copyMaterials(materials),
				copySelectedRecipes(selectedRecipes)
		));
		while (ENTRIES.size() > LIMIT) {
			ENTRIES.remove(ENTRIES.size() - 1);
		}
	}

	/**
	 * Returns an unmodifiable snapshot; later pushes do not change a list already handed out.
	 */
	public static synchronized List<Entry> entries() {
		return List.copyOf(ENTRIES);
	}

	/**
	 * Skips null materials, empty stacks and non-positive amounts, plus null and empty
	 * alternatives; the merge key is copied unchanged.
	 */
	private static List<MaterialSnapshot> copyMaterials(List<MaterialSnapshot> source) {
		if (source == null || source.isEmpty()) {
			return List.of();
		}
		List<MaterialSnapshot> copied = new ArrayList<>(source.size());
		for (MaterialSnapshot material : source) {
			if (material == null || material.stack().m_41619_() || material.amount() <= 0L) {
				continue;
			}
			List<ItemStack> alternatives = new ArrayList<>();
			if (material.alternatives() != null) {
				for (ItemStack alternative : material.alternatives()) {
					if (alternative != null && !alternative.m_41619_()) {
						alternatives.add(alternative.m_255036_(1));
					}
				}
			}
			copied.add(new MaterialSnapshot(
					material.stack().m_255036_(1),
					material.amount(),
					material.tint(),
					List.copyOf(alternatives),
					material.mergeKey()
			));
		}
		return List.copyOf(copied);
	}

	/**
	 * Drops pairs with a null key or value before Map.copyOf, which rejects nulls.
	 */
	private static Map<Item, ResourceLocation> copySelectedRecipes(Map<Item, ResourceLocation> source) {
		if (source == null || source.isEmpty()) {
			return Map.of();
		}
		Map<Item, ResourceLocation> copied = new HashMap<>();
		for (Map.Entry<Item, ResourceLocation> entry : source.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			copied.put(entry.getKey(), entry.getValue());
		}
		return Map.copyOf(copied);
	}
}

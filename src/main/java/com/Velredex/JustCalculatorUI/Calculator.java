/*
 * Works out the raw materials for one crafting step. calculate picks a single recipe whose result
 * matches the target, scales each of its ingredients by the number of crafts needed, and folds
 * ingredients with the same merge key into one Requirement. pickDirectRecipe either uses a
 * requested recipe id or ranks every matching recipe. normalizeOptions and resolveIngredient turn
 * an ingredient's stacks into a sorted option list with a display stack and a key, and
 * RequirementAccumulator sums amounts and unions alternatives per key. Only the chosen recipe's
 * direct ingredients are expanded; nothing recurses into their own recipes.
 */
package com.Velredex.JustCalculatorUI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class Calculator {
	private Calculator() {
	}

	/**
	 * One material line: a display stack, a total amount, the stacks that can stand in for it, and
	 * the key used to merge equal lines.
	 */
	public record Requirement(
			ItemStack stack,
			long amount,
			List<ItemStack> alternatives,
			String mergeKey
	) {
		/**
		 * Normalises every instance. The stack becomes a count-one copy or the empty stack, and
		 * negative amounts become 0. Alternatives lose nulls, empty stacks and duplicate keys,
		 * keeping first-seen order. A blank key is derived from the stack.
		 */
		public Requirement {
			stack = stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
			amount = Math.max(0L, amount);
			List<ItemStack> normalized = new ArrayList<>();
			Set<String> alternativeKeys = new LinkedHashSet<>();
			if (alternatives != null) {
				for (ItemStack variant : alternatives) {
					if (variant == null || variant.m_41619_() || variant.m_41720_() == Items.f_41852_) {
						continue;
					}
					ItemStack copy = variant.m_255036_(1);
					String key = stackMergeKey(copy);
					if (alternativeKeys.add(key)) {
						normalized.add(copy);
					}
				}
			}
			// With no usable alternatives, the main stack becomes the only alternative, so a
			// non-empty stack never ends up with an empty list.
			if (normalized.isEmpty() && !stack.m_41619_()) {
				normalized.add(stack.m_255036_(1));
			}
			// List.copyOf makes the stored list unmodifiable, so a record's alternatives cannot
			// change after construction.
			alternatives = List.copyOf(normalized);
			if (mergeKey == null || mergeKey.isBlank()) {
				mergeKey = stack.m_41619_() ? "item:empty" : stackMergeKey(stack);
			}
		}

		/**
		 * Shorthand for a line whose only alternative is the stack itself, keyed by its item id
		 * and nbt.
		 */
		public Requirement(ItemStack stack, long amount) {
			this(
					stack,
					amount,
					stack == null || stack.m_41619_() ? List.of() : List.of(stack.m_255036_(1)),
					stack == null || stack.m_41619_() ? "item:empty" : stackMergeKey(stack)
			);
		}
	}

	/**
	 * Mutable running total for one merge key while calculate walks a recipe's ingredients;
	 * toRequirement turns it back into an immutable Requirement.
	 */
	private static final class RequirementAccumulator {
		private final String mergeKey;
		private ItemStack stack;
		private long amount;
		private final Map<String, ItemStack> alternatives = new LinkedHashMap<>();

		private RequirementAccumulator(Requirement seed) {
			this.mergeKey = seed.mergeKey();
			this.stack = seed.stack().m_255036_(1);
			// Starts at zero because calculate calls merge on the seed right after creating it;
			// starting at the seed's amount would count the first ingredient twice.
			this.amount = 0L;
		}

		/**
		 * Ignores empty or non-positive lines, adds the amount, and keeps the first non-empty
		 * stack as the display. Alternatives are added by key, so the first copy seen for each key
		 * wins.
		 */
		private void merge(Requirement requirement) {
			if (requirement == null || requirement.stack().m_41619_() || requirement.amount() <= 0L) {
				return;
			}
			this.amount += requirement.amount();
			if (this.stack.m_41619_()) {
				this.stack = requirement.stack().m_255036_(1);
			}
			for (ItemStack alternative : requirement.alternatives()) {
				if (alternative.m_41619_() || alternative.m_41720_() == Items.f_41852_) {
					continue;
				}
				this.alternatives.putIfAbsent(stackMergeKey(alternative), alternative.m_255036_(1));
			}
			if (this.alternatives.isEmpty() && !this.stack.m_41619_()) {
				this.alternatives.putIfAbsent(stackMergeKey(this.stack), this.stack.m_255036_(1));
			}
		}

		private Requirement toRequirement() {
			return new Requirement(this.stack, this.amount, new ArrayList<>(this.alternatives.values()), this.mergeKey);
		}
	}

	public static List<Requirement> calculate(Level level, ItemStack target, long targetAmount) {
		return calculate(level, target, targetAmount, null);
	}

	@Nullable
	public static ResourceLocation findDirectRecipeId(Level level, ItemStack target, long targetAmount) {
		if (level == null || target.m_41619_() || targetAmount <= 0L) {
			return null;
		}
		RegistryAccess access = level.m_9598_();
		Recipe<?> direct = pickDirectRecipe(level, target, targetAmount, access, null);
		return direct == null ? null : direct.m_6423_();
	}

	/**
	 * Returns an empty list for a null level, an empty target, a non-positive amount, no usable
	 * recipe or an empty recipe result; otherwise returns the merged requirements, largest amount
	 * first.
	 */
	public static List<Requirement> calculate(Level level, ItemStack target, long targetAmount, @Nullable ResourceLocation preferredRecipeId) {
		if (level == null || target.m_41619_() || targetAmount <= 0L) {
			return List.of();
		}

		RegistryAccess access = level.m_9598_();
		Recipe<?> direct = pickDirectRecipe(level, target, targetAmount, access, preferredRecipeId);
		if (direct == null) {
			return List.of();
		}
		ItemStack output = direct.m_8043_(access);
		if (output.m_41619_()) {
			return List.of();
		}
		// Example: a recipe yielding 4 with targetAmount 10 gives (10 + 3) / 4 = 3 crafts, and an
		// ingredient needing 2 per craft then resolves to 6. The max keeps a zero count from
		// dividing by zero.
		long perCraftOutput = Math.max(1, output.m_41613_());
		// Number of crafts needed, rounded up
		long craftTimes = (targetAmount + perCraftOutput - 1L) / perCraftOutput;
		Map<String, RequirementAccumulator> merged = new LinkedHashMap<>();
		for (Ingredient ingredient : direct.m_7527_()) {
			if (ingredient.m_43947_()) {
				continue;
			}
			Requirement required = resolveIngredient(ingredient, craftTimes);
			if (required == null || required.stack().m_41619_() || required.amount() <= 0L) {
				continue;
			}
			// Slots with the same key pile up: three slots of the same item at 2 crafts each give
			// one line of 6.
			merged.computeIfAbsent(required.mergeKey(), key -> new RequirementAccumulator(required)).merge(required);
		}
		List<Requirement> out = new ArrayList<>();
		for (RequirementAccumulator entry : merged.values()) {
			Requirement requirement = entry.toRequirement();
			if (requirement.stack().m_41619_() || requirement.amount() <= 0L || requirement.stack().m_41720_() == Items.f_41852_) {
				continue;
			}
			out.add(requirement);
		}
		// List.sort is stable, so lines with equal amounts keep the recipe's ingredient order.
		out.sort(Comparator.comparingLong(Requirement::amount).reversed());
		return out;
	}

	@Nullable
	private static Recipe<?> pickDirectRecipe(Level level, ItemStack target, long targetAmount, RegistryAccess access, @Nullable ResourceLocation preferredRecipeId) {
		// A requested id is final: if it is unknown or its result doesn't match the target, null
		// is returned instead of falling back to the search below.
		if (preferredRecipeId != null) {
			Optional<? extends Recipe<?>> byId = level.m_7465_().m_44043_(preferredRecipeId);
			if (byId.isEmpty()) {
				return null;
			}
			Recipe<?> preferred = byId.get();
			if (preferred == null) {
				return null;
			}
			ItemStack preferredResult = preferred.m_8043_(access);
			if (preferredResult.m_41619_()) {
				return null;
			}
			// A result counts when it has the same item and tags, or only the same item.
			if (!ItemStack.m_150942_(preferredResult, target) && preferredResult.m_41720_() != target.m_41720_()) {
				return null;
			}
			return preferred;
		}

		List<Recipe<?>> candidates = new ArrayList<>();
		// Scans every recipe id the manager lists, so each call costs time in proportion to the
		// whole recipe set.
		level.m_7465_().m_44073_().forEach(id -> {
			Optional<? extends Recipe<?>> holder = level.m_7465_().m_44043_(id);
			if (holder.isEmpty()) {
				return;
			}
			Recipe<?> recipe = holder.get();
			if (recipe == null) {
				return;
			}
			ItemStack result = recipe.m_8043_(access);
			if (result.m_41619_()) {
				return;
			}
			if (!ItemStack.m_150942_(result, target) && result.m_41720_() != target.m_41720_()) {
				return;
			}
			candidates.add(recipe);
		});
		if (candidates.isEmpty()) {
			return null;
		}
		// Prefer least surplus output, then fewest inputs, then smallest output, then id
		candidates.sort(
				Comparator.comparingLong((Recipe<?> recipe) -> outputOvershoot(recipe, access, targetAmount))
						.thenComparingLong(Calculator::countIngredientUnits)
						.thenComparingInt((Recipe<?> recipe) -> recipe.m_8043_(access).m_41613_())
						.thenComparing(Calculator::recipeIdString)
		);
		// Example for targetAmount 10: recipes yielding 4 and 8 both overshoot by 0, so the one
		// with fewer ingredient units wins; a recipe yielding 16 overshoots by 6 and ranks after
		// both.
		return candidates.get(0);
	}

	/**
	 * Sums, for each non-blank ingredient, the count of its first sorted option (at least 1); used
	 * only as a tie-breaker when ranking recipes.
	 */
	private static long countIngredientUnits(Recipe<?> recipe) {
		long units = 0L;
		for (Ingredient ingredient : recipe.m_7527_()) {
			if (ingredient.m_43947_()) {
				continue;
			}
			List<ItemStack> options = normalizeOptions(ingredient);
			if (options.isEmpty()) {
				continue;
			}
			units += Math.max(1, options.get(0).m_41613_());
		}
		return units;
	}

	private static String recipeIdString(Recipe<?> recipe) {
		ResourceLocation id = recipe.m_6423_();
		return id == null ? "" : id.toString();
	}

	/**
	 * Surplus of a single craft over the target, never below 0. It ignores how many crafts are
	 * needed, so any yield at or under the target scores 0.
	 */
	private static long outputOvershoot(Recipe<?> recipe, RegistryAccess access, long targetAmount) {
		int out = Math.max(1, recipe.m_8043_(access).m_41613_());
		long target = Math.max(1L, targetAmount);
		return Math.max(0L, out - target);
	}

	/**
	 * Returns false when either stack is empty; otherwise defers entirely to ItemStack.m_150942_.
	 */
	public static boolean isTrivialConversion(ItemStack parent, ItemStack child) {
		if (parent.m_41619_() || child.m_41619_()) {
			return false;
		}
		return ItemStack.m_150942_(parent, child);
	}

	/**
	 * Builds one ingredient's line: the amount is craftTimes times the first option's count, the
	 * display is the first sorted option, and every option becomes a count-one alternative.
	 * Returns null when the ingredient has no usable stacks.
	 */
	@Nullable
	private static Requirement resolveIngredient(Ingredient ingredient, long craftTimes) {
		List<ItemStack> options = normalizeOptions(ingredient);
		if (options.isEmpty()) {
			return null;
		}
		long per = Math.max(1, options.get(0).m_41613_());
		long amount = craftTimes * per;
		ResourceLocation sharedTag = findPreferredSharedTag(options);
		ItemStack display = pickDisplayStack(options);
		// Options sharing a common tag are merged under that tag
		String mergeKey = sharedTag == null ? stackMergeKey(display) : ("tag:" + sharedTag);
		List<ItemStack> alternatives = new ArrayList<>(options.size());
		for (ItemStack option : options) {
			alternatives.add(option.m_255036_(1));
		}
		return new Requirement(display.m_255036_(1), amount, alternatives, mergeKey);
	}

	/**
	 * Drops air stacks, keeps one stack per merge key with count at least 1, and sorts by
	 * registry id so index 0 is stable; a missing id sorts first as "".
	 */
	private static List<ItemStack> normalizeOptions(Ingredient ingredient) {
		ItemStack[] raw = ingredient.m_43908_();
		if (raw == null || raw.length == 0) {
			return List.of();
		}
		List<ItemStack> out = new ArrayList<>();
		Set<String> seenItems = new LinkedHashSet<>();
		for (ItemStack stack : raw) {
			if (stack.m_41619_() || stack.m_41720_() == Items.f_41852_) {
				continue;
			}
			ItemStack copy = stack.m_255036_(Math.max(1, stack.m_41613_()));
			String key = stackMergeKey(copy);
			if (seenItems.add(key)) {
				out.add(copy);
			}
		}
		out.sort(Comparator.comparing(stack -> {
			ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
			return id == null ? "" : id.toString();
		}));
		return out;
	}

	/**
	 * Falls back to the empty stack for no options, a case resolveIngredient never reaches because
	 * it returns early.
	 */
	private static ItemStack pickDisplayStack(List<ItemStack> options) {
		if (options.isEmpty()) {
			return ItemStack.f_41583_;
		}
		return options.get(0).m_255036_(1);
	}

	/**
	 * Returns a tag only when every option carries at least one tag in the forge or c namespace
	 * and all of them share one; a single option never gets a tag. Among shared tags the lowest
	 * tagPriority wins, with ties broken by the tag's string.
	 */
	@Nullable
	private static ResourceLocation findPreferredSharedTag(List<ItemStack> options) {
		if (options.size() <= 1) {
			return null;
		}
		Set<ResourceLocation> shared = null;
		for (ItemStack option : options) {
			Set<ResourceLocation> tags = option.m_204131_()
					.map(TagKey::f_203868_)
					.filter(id -> "forge".equals(id.m_135827_()) || "c".equals(id.m_135827_()))
					.collect(Collectors.toCollection(LinkedHashSet::new));
			if (tags.isEmpty()) {
				return null;
			}
			if (shared == null) {
				shared = new LinkedHashSet<>(tags);
			} else {
				shared.retainAll(tags);
				// Stops early once the intersection is empty, since later options can only shrink
				// it.
				if (shared.isEmpty()) {
					return null;
				}
			}
		}
		if (shared == null || shared.isEmpty()) {
			return null;
		}
		return shared.stream()
				.sorted(Comparator.comparingInt(Calculator::tagPriority).thenComparing(ResourceLocation::toString))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Ranks tag paths by material family, with 0 best and 10 for anything else. Example:
	 * forge:ingots/iron has path ingots/iron and scores 2, while a bare forge:ingots path matches
	 * neither test and scores 10.
	 */
	private static int tagPriority(ResourceLocation tag) {
		String path = tag.m_135815_();
		if (path.contains("/ores") || path.startsWith("ores/")) {
			return 0;
		}
		if (path.contains("/raw_materials") || path.startsWith("raw_materials/")) {
			return 1;
		}
		if (path.contains("/ingots") || path.startsWith("ingots/")) {
			return 2;
		}
		if (path.contains("/gems") || path.startsWith("gems/")) {
			return 3;
		}
		if (path.contains("/dusts") || path.startsWith("dusts/")) {
			return 4;
		}
		return 10;
	}

	/**
	 * Key format is item:<registry id>|nbt:<tag text>, so the same item with different nbt stays
	 * separate; an item missing from the registry becomes unknown.
	 */
	private static String stackMergeKey(ItemStack stack) {
		if (stack == null || stack.m_41619_()) {
			return "item:empty";
		}
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		String item = id == null ? "unknown" : id.toString();
		String nbt = stack.m_41783_() == null ? "" : stack.m_41783_().toString();
		return "item:" + item + "|nbt:" + nbt;
	}
}

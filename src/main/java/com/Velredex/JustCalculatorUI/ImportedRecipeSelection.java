/*
 * Declares no fields or methods, and its private constructor prevents instances.
 */
package com.Velredex.JustCalculatorUI;

public final class ImportedRecipeSelection {
	private ImportedRecipeSelection() {
	}
}

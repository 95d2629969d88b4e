/*
 * Gives Gson a reflectable List of Category type for parsing JSON lists.
 */
package app.media.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.model.Category;

public class CategoryListTypeToken extends TypeToken<List<Category>> {}

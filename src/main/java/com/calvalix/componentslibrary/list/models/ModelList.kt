/*
 * Declares an empty generic class with no members or behavior.
 */
package com.calvalix.componentslibrary.list.models

class ModelList<T> {

}

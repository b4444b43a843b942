/*
 * Stores one row's sparse terms as a singly linked list kept in ascending variable id order. The
 * list sits in three parallel arrays: ids in e, next links in f and coefficients in g, starting
 * from slot h. Every walk is also capped by the live count a. A new entry takes the slot after i,
 * else a slot whose id is -1, else the arrays double. Each insert and removal changes the
 * variable's k count and calls variable.a or variable.b with the owning row. Lookups by id go
 * through the array held in the cache's d field.
 */
package s;

import M.l_2;

import java.util.Arrays;

// Variables of a row with their coefficients, kept as a linked list sorted by id inside arrays
public final class a_2 {
    /**
     * Live entry count; every list walk stops after this many nodes.
     */
    public int a = 0;
    /**
     * Current array capacity; it doubles on growth, and all three arrays keep this length.
     */
    public int d = 8;
    /**
     * Variable id per slot; h(...) writes -1 into a slot it frees.
     */
    public int[] e = new int[8];
    /**
     * Index of the next slot in the list; -1 ends the list.
     */
    public int[] f = new int[8];
    public float[] g = new float[8];
    /**
     * Head slot of the list, or -1 when the list is empty.
     */
    public int h = -1;
    /**
     * While j is false, the last slot handed out in sequence; once j is true, a slot to try first
     * for reuse.
     */
    public int i = -1;
    /**
     * Becomes true once sequential slots run out, switching i to its reuse meaning.
     */
    public boolean j = false;
    public final b_2 b;
    /**
     * Its d field is cast to f_2[] and indexed by variable id to turn ids back into variables.
     */
    public final l_2 c;

    public a_2(b_2 row, l_2 cache) {
        b = row;
        this.c = cache;
    }

    /**
     * Adds value to the variable's coefficient, inserting the variable if absent. The entry is
     * removed when the sum comes within 0.001 of zero. removeFromRow decides whether
     * variable.b(row) is called on removal.
     */
    public final void a(f_2 variable, float value, boolean removeFromRow) {
        // Values within 0.001 of zero are ignored
        if (!(value > -0.001F) || !(value < 0.001F)) {
            int current = this.h;
            b_2 row = b;
            if (current != -1) {
                int counter = 0;
                int previous = -1;
                for (; current != -1 && counter < a; current = this.f[current], counter++) {
                    int id = this.e[current];
                    int variableId = variable.b;
                    if (id == variableId) {
                        float[] values = this.g;
                        float sum = values[current] + value;
                        // For example, 0.5 + (-0.5004) = -0.0004, which snaps to 0 and removes the
                        // entry.
                        if (sum > -0.001F && sum < 0.001F) {
                            sum = 0.0F;
                        }
                        values[current] = sum;
                        if (sum == 0.0F) {
                            // Because the list is sorted, previous is the node just before the
                            // match, or -1 when the match is the head.
                            if (current == this.h) {
                                this.h = this.f[current];
                            } else {
                                int[] next = this.f;
                                next[previous] = next[current];
                            }
                            if (removeFromRow) {
                                variable.b(row);
                            }
                            // In reuse mode, the slot just unlinked becomes the next slot to try.
                            if (j) {
                                this.i = current;
                            }
                            variable.k--;
                            a--;
                            return;
                        }
                        return;
                    }
                    // Tracks the last node with a smaller id, which is where a new entry is linked
                    // in.
                    if (id < variableId) {
                        previous = current;
                    }
                }
                // In sequential mode the next slot is i + 1. In reuse mode, slot i is used only if
                // its id is -1; otherwise a search is forced.
                int slot = this.i;
                int nextSlot = slot + 1;
                if (j) {
                    if (this.e[slot] != -1) {
                        slot = this.e.length;
                    }
                } else {
                    slot = nextSlot;
                }
                // The search runs only while there is spare room; it finds only slots marked -1.
                if (slot >= this.e.length && a < this.e.length) {
                    // Reuse the first free entry
                    for (int k = 0; k < this.e.length; k++) {
                        if (this.e[k] == -1) {
                            slot = k;
                            break;
                        }
                    }
                }
                // For example, with 8 slots all full, d becomes 16, slot becomes 8 and i becomes
                // 7, and i is advanced to 8 below. Arrays.copyOf fills the new int slots with 0.
                if (slot >= this.e.length) {
                    // Grow the arrays
                    slot = this.e.length;
                    int newSize = d *= 2;
                    j = false;
                    this.i = slot - 1;
                    this.g = Arrays.copyOf(this.g, newSize);
                    this.e = Arrays.copyOf(this.e, d);
                    this.f = Arrays.copyOf(this.f, d);
                }
                this.e[slot] = variable.b;
                this.g[slot] = value;
                // For example, with ids 2 and 5 in the list, inserting 3 links it after 2 and
                // points it at 5. With no smaller id present, the new entry becomes the head.
                if (previous != -1) {
                    int[] next = this.f;
                    next[slot] = next[previous];
                    next[previous] = slot;
                } else {
                    this.f[slot] = this.h;
                    this.h = slot;
                }
                variable.k++;
                variable.a(row);
                a++;
                // i moves only in sequential mode; when it reaches the array length, reuse mode
                // starts with i on the last slot.
                if (!j) {
                    this.i++;
                }
                if (this.i >= this.e.length) {
                    j = true;
                    this.i = this.e.length - 1;
                }
                return;
            }
            // An empty list puts its first entry in slot 0.
            this.h = 0;
            this.g[0] = value;
            this.e[0] = variable.b;
            this.f[0] = -1;
            variable.k++;
            variable.a(row);
            a++;
            if (!j) {
                int last = ++this.i;
                if (last >= this.e.length) {
                    j = true;
                    this.i = this.e.length - 1;
                }
            }
        }
    }

    /**
     * Calls variable.b(b) for each live variable found through the cache, then resets the head,
     * the hint, the reuse flag and the count. The array contents are left in place, and later
     * inserts restart from slot 0 because i is -1.
     */
    public final void b() {
        int current = this.h;
        int counter = 0;
        for (; current != -1 && counter < a; current = f[current], counter++) {
            f_2 variable = ((f_2[]) c.d)[e[current]];
            if (variable != null) {
                variable.b(b);
            }
        }
        this.h = -1;
        this.i = -1;
        j = false;
        a = 0;
    }

    /**
     * Returns 0 for an absent variable, so absence and a zero coefficient look the same.
     */
    public final float c(f_2 variable) {
        int current = this.h;
        int counter = 0;
        for (; current != -1 && counter < a; current = f[current], counter++) {
            if (e[current] == variable.b) {
                return g[current];
            }
        }
        return 0.0F;
    }

    public final int d() {
        return a;
    }

    /**
     * The index is a position in list order, where 0 is the smallest id, not a slot number; past
     * the end the result is null.
     */
    public final f_2 e(int index) {
        int current = this.h;
        int counter = 0;
        for (; current != -1 && counter < a; current = f[current], counter++) {
            if (counter == index) {
                return ((f_2[]) c.d)[e[current]];
            }
        }
        return null;
    }

    /**
     * Same walk as e(int), but returns the coefficient, or 0 past the end.
     */
    public final float f(int index) {
        int current = this.h;
        int counter = 0;
        for (; current != -1 && counter < a; current = f[current], counter++) {
            if (counter == index) {
                return g[current];
            }
        }
        return 0.0F;
    }

    /**
     * Sets the coefficient instead of adding to it. A zero removes the variable with removeFromRow
     * true; unlike a(...), small non-zero values are stored as given.
     */
    public final void g(f_2 variable, float value) {
        if (value == 0.0F) {
            h(variable, true);
            return;
        }
        int current = this.h;
        b_2 row = b;
        if (current == -1) {
            this.h = 0;
            this.g[0] = value;
            this.e[0] = variable.b;
            this.f[0] = -1;
            variable.k++;
            variable.a(row);
            a++;
            if (!j) {
                int last = ++this.i;
                if (last >= this.e.length) {
                    j = true;
                    this.i = this.e.length - 1;
                }
            }
        } else {
            int counter = 0;
            int previous = -1;
            for (; current != -1 && counter < a; current = this.f[current], counter++) {
                int id = this.e[current];
                int variableId = variable.b;
                // An existing entry is overwritten in place, and the links and count are left
                // unchanged.
                if (id == variableId) {
                    this.g[current] = value;
                    return;
                }
                if (id < variableId) {
                    previous = current;
                }
            }
            int slot = this.i;
            int nextSlot = slot + 1;
            if (j) {
                if (this.e[slot] != -1) {
                    slot = this.e.length;
                }
            } else {
                slot = nextSlot;
            }
            if (slot >= this.e.length && a < this.e.length) {
                // Reuse the first free entry
                for (int k = 0; k < this.e.length; k++) {
                    if (this.e[k] == -1) {
                        slot = k;
                        break;
                    }
                }
            }
            if (slot >= this.e.length) {
                // Grow the arrays
                slot = this.e.length;
                int newSize = d *= 2;
                j = false;
                this.i = slot - 1;
                this.g = Arrays.copyOf(this.g, newSize);
                this.e = Arrays.copyOf(this.e, d);
                this.f = Arrays.copyOf(this.f, d);
            }
            this.e[slot] = variable.b;
            this.g[slot] = value;
            if (previous != -1) {
                int[] next = this.f;
                next[slot] = next[previous];
                next[previous] = slot;
            } else {
                this.f[slot] = this.h;
                this.h = slot;
            }
            variable.k++;
            variable.a(row);
            int size = ++a;
            if (!j) {
                this.i++;
            }
            int[] indices = this.e;
            // Reuse mode starts as soon as the count reaches the array length.
            if (size >= indices.length) {
                j = true;
            }
            if (this.i >= indices.length) {
                j = true;
                this.i = indices.length - 1;
            }
        }
    }

    /**
     * Unlinks the variable, marks its slot -1 and returns the removed coefficient, which is still
     * in g; returns 0 when the variable is absent.
     */
    public final float h(f_2 variable, boolean removeFromRow) {
        int current = this.h;
        if (current != -1) {
            int counter = 0;
            int previous = -1;
            int next;
            for (; current != -1 && counter < a; current = next) {
                if (e[current] == variable.b) {
                    if (current == this.h) {
                        this.h = this.f[current];
                    } else {
                        int[] nextIndices = this.f;
                        nextIndices[previous] = nextIndices[current];
                    }
                    if (removeFromRow) {
                        variable.b(b);
                    }
                    variable.k--;
                    a--;
                    e[current] = -1;
                    // The freed slot becomes the first slot to try for reuse.
                    if (j) {
                        this.i = current;
                    }
                    return g[current];
                }
                next = this.f[current];
                counter++;
                previous = current;
            }
        }
        return 0.0F;
    }

    /**
     * Lists each term as " -> coefficient : variable" in id order.
     */
    @Override
    public final String toString() {
        int current = this.h;
        String text = "";
        int counter = 0;
        for (; current != -1 && counter < a; current = f[current], counter++) {
            text = text + " -> " + g[current] + " : " + ((f_2[]) c.d)[e[current]];
        }
        return text;
    }
}

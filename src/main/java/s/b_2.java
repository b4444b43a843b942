/*
 * An equation row: subject variable a (read as 0 when null) equals constant b plus the terms held
 * in d. Rows are filled from three variables with signed unit coefficients, choose a variable with
 * a negative coefficient to pivot on, and solve for a pivot. They also substitute either a fixed
 * variable's value or another row's definition. When substitution empties the terms, e is set and
 * the system's b flag is raised.
 */
package s;

import M.l_2;

import java.util.ArrayList;

public class b_2 {
    /**
     * The variable this row is solved for, or null when there is none.
     */
    public f_2 a = null;
    public float b = 0.0F;
    public final ArrayList c = new ArrayList<>();
    /**
     * Set once substitution leaves the row with no terms.
     */
    public boolean e = false;
    public final a_2 d;

    public b_2(l_2 cache) {
        d = new a_2(this, cache);
    }

    /**
     * g overwrites rather than adds, so if both calls return the same variable its coefficient
     * ends at -1.
     */
    public final void a(c_2 system, int errorIndex) {
        d.g(system.j(errorIndex), 1.0F);
        d.g(system.j(errorIndex), -1.0F);
    }

    /**
     * A non-zero amount sets b to its magnitude, and its sign picks the coefficient signs. For
     * example, -5 gives b = 5 with variableA +1, slack -1, error -1. A zero amount leaves b
     * unchanged and uses the positive-amount signs.
     */
    public final void b(f_2 variableA, f_2 slack, f_2 error, int amount) {
        boolean negative = false;
        if (amount != 0) {
            if (amount < 0) {
                amount *= -1;
                negative = true;
            }
            b = amount;
        }
        if (!negative) {
            d.g(variableA, -1.0F);
            d.g(slack, 1.0F);
            d.g(error, 1.0F);
            return;
        }
        d.g(variableA, 1.0F);
        d.g(slack, -1.0F);
        d.g(error, -1.0F);
    }

    /**
     * Same as b(...), except that error takes the opposite sign; for example, 5 gives variableA
     * -1, slack +1, error -1.
     */
    public final void c(f_2 variableA, f_2 slack, f_2 error, int amount) {
        boolean negative = false;
        if (amount != 0) {
            if (amount < 0) {
                amount *= -1;
                negative = true;
            }
            b = amount;
        }
        if (!negative) {
            d.g(variableA, -1.0F);
            d.g(slack, 1.0F);
            d.g(error, -1.0F);
            return;
        }
        d.g(variableA, 1.0F);
        d.g(slack, -1.0F);
        d.g(error, 1.0F);
    }

    public f_2 d(boolean[] avoid) {
        return f(avoid, null);
    }

    /**
     * Empty means no subject, a zero constant and no terms.
     */
    public boolean e() {
        return a == null && b == 0.0F && d.d() == 0;
    }

    // Picks the variable of type 3 or 4 with the most negative coefficient
    public final f_2 f(boolean[] avoid, f_2 ignore) {
        int count = this.d.d();
        f_2 candidate = null;
        float smallest = 0.0F;
        for (int index = 0; index < count; index++) {
            float value = this.d.f(index);
            if (value < 0.0F) {
                f_2 variable = this.d.e(index);
                // avoid is indexed by variable id. Because the test below uses a strict <, ties
                // keep the earliest variable in id order, and the result is null when nothing
                // qualifies.
                if ((avoid == null || !avoid[variable.b]) && variable != ignore) {
                    int type = variable.l;
                    if ((type == 3 || type == 4) && value < smallest) {
                        smallest = value;
                        candidate = variable;
                    }
                }
            }
        }
        return candidate;
    }

    /**
     * Makes pivot the subject. Any old subject goes back into the terms with coefficient -1. The
     * pivot is removed and its coefficient negated, then the constant and every term are divided
     * by it. For example, 0 = 3 + 2x - 4y pivoting on y gives y = 0.75 + 0.5x.
     */
    public final void g(f_2 pivot) {
        f_2 previous = a;
        if (previous != null) {
            this.d.g(previous, -1.0F);
            a.c = -1;
            a = null;
        }
        float amount = this.d.h(pivot, true) * -1.0F;
        a = pivot;
        // A removed coefficient of -1 needs no division.
        if (amount == 1.0F) {
            return;
        }
        b /= amount;
        a_2 variables = this.d;
        int current = variables.h;
        int counter = 0;
        for (; current != -1 && counter < variables.a; current = variables.f[current], counter++) {
            variables.g[current] /= amount;
        }
    }

    /**
     * Replaces a fixed variable (f true) by its value e. For example, coefficient 2 and value 3
     * add 6 to the constant, and the term is removed.
     */
    public final void h(c_2 system, f_2 variable, boolean removeFromRow) {
        if (variable != null && variable.f) {
            float value = d.c(variable);
            float constant = this.b;
            this.b = variable.e * value + constant;
            d.h(variable, removeFromRow);
            if (removeFromRow) {
                variable.b(this);
            }
            if (d.d() == 0) {
                e = true;
                system.b = true;
            }
        }
    }

    /**
     * Substitutes definition, which reads as definition.a = definition.b + terms. The factor is
     * this row's coefficient of definition.a, and that term is removed. Each term of the
     * definition is merged in through a(...) scaled by the factor, and the constant grows by
     * definition.b × factor. For example, a term 2y with y = 1 + 3x adds 6x and raises the
     * constant by 2.
     */
    public void i(c_2 system, b_2 definition, boolean removeFromRow) {
        a_2 variables = this.d;
        float factor = variables.c(definition.a);
        variables.h(definition.a, removeFromRow);
        a_2 definitionVariables = definition.d;
        int count = definitionVariables.d();
        for (int index = 0; index < count; index++) {
            f_2 variable = definitionVariables.e(index);
            variables.a(variable, definitionVariables.c(variable) * factor, removeFromRow);
        }
        float constant = this.b;
        this.b = definition.b * factor + constant;
        if (removeFromRow) {
            definition.a.b(this);
        }
        // Unlike h(...), an empty row is flagged here only when it has a subject.
        if (a != null && this.d.d() == 0) {
            e = true;
            system.b = true;
        }
    }

    @Override
    public String toString() {
        // Renders for example "x = 1.5 + 2.0 y - z"; a leading negative term without a constant
        // gets "- ", and a row with neither constant nor terms ends in "0.0".
        String text = (a == null ? "0" : "" + a) + " = ";
        boolean hasTerms;
        if (this.b != 0.0F) {
            text = text + this.b;
            hasTerms = true;
        } else {
            hasTerms = false;
        }
        int count = this.d.d();
        for (int index = 0; index < count; index++) {
            f_2 variable = this.d.e(index);
            if (variable != null) {
                float amount = this.d.f(index);
                if (amount != 0.0F) {
                    String name = variable.toString();
                    if (!hasTerms) {
                        if (amount < 0.0F) {
                            text = text + "- ";
                            amount *= -1.0F;
                        }
                    } else if (amount > 0.0F) {
                        text = text + " + ";
                    } else {
                        text = text + " - ";
                        amount *= -1.0F;
                    }
                    if (amount == 1.0F) {
                        text = text + name;
                    } else {
                        text = text + amount + " " + name;
                    }
                    hasTerms = true;
                }
            }
        }
        return !hasTerms ? text + "0.0" : text;
    }
}

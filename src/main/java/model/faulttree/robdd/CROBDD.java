package model.faulttree.robdd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;

import model.CLiteral;
import model.CLiteralPair;

/**
 * A reduced ordered binary decision diagram (ROBDD) of a boolean function.
 * Its variables are CLiteralPair objects; the order of the array given to
 * the constructor is the variable order, variables[0] being the top. The
 * position of a variable in that array is its level.
 * Each BDD has its own node table: the nodes are numbered, 0 and 1 are the
 * terminals false and true, and a unique table guarantees that no two nodes
 * have the same level and children. Results of the operations are cached in
 * a computed table until the BDD is compacted.
 * The function can be changed in place (falseLessThanTrue, remove); the list
 * of variables never changes.
 */
public final class CROBDD {

    /**
     * Node number of the terminal "false".
     */
    static final int FALSE = 0;

    /**
     * Node number of the terminal "true".
     */
    static final int TRUE = 1;

    /**
     * The variables in BDD order.
     */
    private final CLiteralPair[] variables;

    /**
     * The node table.
     */
    NodeTable nodes;

    /**
     * The node of the function.
     */
    int root = FALSE;

    /**
     * Computed table of apply and not. The key holds the operator in bits 0-1
     * (3 for not) and the two operand nodes above it.
     */
    private final HashMap<Long, Integer> computed = new HashMap<>();

    /**
     * Create the ROBDD of a boolean expression. Every literal of the
     * expression must belong to one of the variables (same index in the
     * literal pairs list).
     * @param variables the variables in BDD order
     * @param f the expression
     */
    public CROBDD(CLiteralPair[] variables, IBoolExpression f) {
        this.variables = variables;
        this.nodes = new NodeTable(variables.length);

        HashMap<Integer, Integer> levelOf = new HashMap<>();
        for (int level = 0; level < variables.length; level++) {
            levelOf.put(variables[level].normal.index, level);
        }
        root = build(f, levelOf, new IdentityHashMap<IBoolExpression, Integer>());
        compact();
    }

    /**
     * Create an empty BDD (constant false) over the given variables.
     * @param variables the variables in BDD order
     */
    private CROBDD(CLiteralPair[] variables) {
        this.variables = variables;
        this.nodes = new NodeTable(variables.length);
    }

    /**
     * Get the variables. The index of a variable in this array is the index
     * used by createPushedToTop and remove.
     * @return the variables in BDD order
     */
    public CLiteralPair[] getVariablesList() {
        return variables;
    }

    /**
     * Create a BDD of the same function in which variable i is the top
     * variable (level 0); the other variables keep their relative order.
     * @param i the index of the variable to move to the top
     * @return the new BDD
     */
    public CROBDD createPushedToTop(int i) {
        final int n = variables.length;
        CLiteralPair[] vars = new CLiteralPair[n];
        int[] levelMap = new int[n];
        vars[0] = variables[i];
        for (int level = 0; level < n; level++) {
            if (level < i) {
                vars[level + 1] = variables[level];
                levelMap[level] = level + 1;
            } else if (level > i) {
                vars[level] = variables[level];
                levelMap[level] = level;
            }
        }

        // f = ite(x_i, f[x_i:=1], f[x_i:=0]); the cofactors don't contain x_i, so
        // their nodes can be copied into the new order level by level.
        CROBDD res = new CROBDD(vars);
        int high = copy(root, res.nodes, levelMap, i, true, new HashMap<Integer, Integer>());
        int low = copy(root, res.nodes, levelMap, i, false, new HashMap<Integer, Integer>());
        res.root = mk(res.nodes, 0, low, high);
        return res;
    }

    /**
     * @return a new BDD over the same variables of f with the top variable
     * (variable 0) set to true
     */
    public CROBDD createHigh() {
        CROBDD res = new CROBDD(variables);
        res.root = copy(root, res.nodes, null, 0, true, new HashMap<Integer, Integer>());
        return res;
    }

    /**
     * @return a new BDD over the same variables of f with the top variable
     * (variable 0) set to false
     */
    public CROBDD createLow() {
        CROBDD res = new CROBDD(variables);
        res.root = copy(root, res.nodes, null, 0, false, new HashMap<Integer, Integer>());
        return res;
    }

    /**
     * Replace the function f by f[x0:=1] AND NOT f[x0:=0], the states in which
     * the top variable is critical (f is false with x0 false, but true with x0
     * true). The variables are kept.
     */
    public void falseLessThanTrue() {
        int high = restrict(root, 0, true);
        int low = restrict(root, 0, false);
        root = apply(IBoolExpression.Operators.AND, high, not(low));
        compact();
    }

    /**
     * Remove variable i from the function by setting it to true: f is
     * replaced by f[x_i:=1]. The variables are kept.
     * @param i the index of the variable
     */
    public void remove(int i) {
        root = restrict(root, i, true);
        compact();
    }

    /**
     * Build the node of an expression. Chains of left operands, as built for
     * gates with many inputs, are followed in a loop.
     * @param expr the expression
     * @param levelOf level of each variable by the index of its literals
     * @param built the nodes of the sub-expressions built so far
     * @return the node
     */
    private int build(IBoolExpression expr, HashMap<Integer, Integer> levelOf,
            IdentityHashMap<IBoolExpression, Integer> built) {
        if (expr instanceof CLiteral) {
            CLiteral lit = (CLiteral) expr;
            Integer level = levelOf.get(lit.index);
            if (level == null) {
                throw new IllegalArgumentException("Literal " + lit + " is not a variable of the BDD.");
            }
            if (lit.isNegated()) return mk(nodes, level, TRUE, FALSE);
            else return mk(nodes, level, FALSE, TRUE);
        }

        Integer done = built.get(expr);
        if (done != null) return done;

        ArrayList<CBoolExpression> chain = new ArrayList<>();
        IBoolExpression e = expr;
        while (e instanceof CBoolExpression && !built.containsKey(e)) {
            chain.add((CBoolExpression) e);
            e = ((CBoolExpression) e).left;
        }
        int res = build(e, levelOf, built);
        // The operators are associative and commutative, so the operands of a
        // run of equal operators are combined pairwise, which keeps the
        // intermediate BDDs small.
        int k = chain.size() - 1;
        while (k >= 0) {
            final IBoolExpression.Operators op = chain.get(k).operator;
            ArrayList<Integer> operands = new ArrayList<>();
            operands.add(res);
            while (k >= 0 && chain.get(k).operator == op) {
                operands.add(build(chain.get(k).right, levelOf, built));
                k--;
            }
            while (operands.size() > 1) {
                ArrayList<Integer> next = new ArrayList<>((operands.size() + 1) / 2);
                for (int j = 0; j + 1 < operands.size(); j += 2) {
                    next.add(apply(op, operands.get(j), operands.get(j + 1)));
                }
                if (operands.size() % 2 == 1) next.add(operands.get(operands.size() - 1));
                operands = next;
            }
            res = operands.get(0);
            built.put(chain.get(k + 1), res);
        }
        return res;
    }

    /**
     * Combine two nodes of this BDD with a binary operator.
     * @param op the operator
     * @param f the first node
     * @param g the second node
     * @return the node of "f op g"
     */
    int apply(IBoolExpression.Operators op, int f, int g) {
        switch (op) {
            case AND:
                if (f == FALSE || g == FALSE) return FALSE;
                if (f == TRUE || f == g) return g;
                if (g == TRUE) return f;
                break;
            case OR:
                if (f == TRUE || g == TRUE) return TRUE;
                if (f == FALSE || f == g) return g;
                if (g == FALSE) return f;
                break;
            default: // XOR
                if (f == g) return FALSE;
                if (f == FALSE) return g;
                if (g == FALSE) return f;
                if (f == TRUE) return not(g);
                if (g == TRUE) return not(f);
        }
        // All operators are commutative
        if (f > g) {
            int t = f;
            f = g;
            g = t;
        }
        final long key = ((long) f << 33) | ((long) g << 2) | op.ordinal();
        Integer done = computed.get(key);
        if (done != null) return done;

        final int vf = nodes.var[f];
        final int vg = nodes.var[g];
        final int v = Math.min(vf, vg);
        final int f0 = (vf == v) ? nodes.low[f] : f;
        final int f1 = (vf == v) ? nodes.high[f] : f;
        final int g0 = (vg == v) ? nodes.low[g] : g;
        final int g1 = (vg == v) ? nodes.high[g] : g;
        final int low = apply(op, f0, g0);
        final int high = apply(op, f1, g1);
        final int res = mk(nodes, v, low, high);
        computed.put(key, res);
        return res;
    }

    /**
     * @param f a node of this BDD
     * @return the node of the complement of f
     */
    int not(int f) {
        if (f == FALSE) return TRUE;
        if (f == TRUE) return FALSE;
        final long key = ((long) f << 33) | 3L;
        Integer done = computed.get(key);
        if (done != null) return done;

        final int v = nodes.var[f];
        final int lo = nodes.low[f];
        final int hi = nodes.high[f];
        final int low = not(lo);
        final int high = not(hi);
        final int res = mk(nodes, v, low, high);
        computed.put(key, res);
        return res;
    }

    /**
     * @param f a node of this BDD
     * @param level the level of the variable to set
     * @param value the value of the variable
     * @return the node of f with the variable set to value
     */
    private int restrict(int f, int level, boolean value) {
        return copy(f, nodes, null, level, value, new HashMap<Integer, Integer>());
    }

    /**
     * Copy a node of this BDD into a node table, moving each level to
     * levelMap[level] and setting the variable at fixLevel to fixValue.
     * levelMap must keep the order of the levels it moves.
     * @param f the node
     * @param dst the table to copy to (may be this BDD's own table)
     * @param levelMap the new levels, or null to keep them
     * @param fixLevel the level of the variable to set, or -1
     * @param fixValue the value of that variable
     * @param memo the nodes copied so far
     * @return the node in dst
     */
    private int copy(int f, NodeTable dst, int[] levelMap, int fixLevel, boolean fixValue,
            HashMap<Integer, Integer> memo) {
        if (f == FALSE || f == TRUE) return f;
        Integer done = memo.get(f);
        if (done != null) return done;

        final int v = nodes.var[f];
        final int lo = nodes.low[f];
        final int hi = nodes.high[f];
        int res;
        if (v == fixLevel) {
            res = copy(fixValue ? hi : lo, dst, levelMap, fixLevel, fixValue, memo);
        } else if (dst == nodes && levelMap == null && v > fixLevel) {
            // Below the fixed variable nothing changes
            res = f;
        } else {
            final int low = copy(lo, dst, levelMap, fixLevel, fixValue, memo);
            final int high = copy(hi, dst, levelMap, fixLevel, fixValue, memo);
            res = mk(dst, (levelMap == null) ? v : levelMap[v], low, high);
        }
        memo.put(f, res);
        return res;
    }

    /**
     * Drop all nodes that the function doesn't use and clear the computed
     * table.
     */
    void compact() {
        NodeTable fresh = new NodeTable(variables.length);
        root = copy(root, fresh, null, -1, false, new HashMap<Integer, Integer>());
        nodes = fresh;
        computed.clear();
    }

    /**
     * Get the node (level, low, high) of a table, applying the reduction rule
     * of BDDs: a node with equal children is its child.
     * @param table the node table
     * @param level the level of the variable
     * @param low the child for the variable false
     * @param high the child for the variable true
     * @return the node
     */
    static int mk(NodeTable table, int level, int low, int high) {
        if (low == high) return low;
        return table.find(level, low, high);
    }

    /**
     * A table of decision nodes with a unique table per level. Nodes 0 and 1
     * are the terminals; their level is the number of levels, so they are
     * below all other nodes. The reduction rule is left to the caller, so
     * the table serves BDDs and ZBDDs.
     */
    static final class NodeTable {

        /**
         * Level, low child and high child of each node.
         */
        int[] var;
        int[] low;
        int[] high;

        /**
         * The number of nodes.
         */
        int size;

        /**
         * Unique table of each level: the node by its children.
         */
        private final ArrayList<HashMap<Long, Integer>> unique;

        /**
         * @param levels the number of levels
         */
        NodeTable(int levels) {
            var = new int[64];
            low = new int[64];
            high = new int[64];
            var[FALSE] = levels;
            var[TRUE] = levels;
            size = 2;
            unique = new ArrayList<>(levels);
            for (int level = 0; level < levels; level++) {
                unique.add(null);
            }
        }

        /**
         * Find the node with the given level and children, or add it.
         * @param level the level
         * @param lo the low child
         * @param hi the high child
         * @return the node
         */
        int find(int level, int lo, int hi) {
            HashMap<Long, Integer> map = unique.get(level);
            if (map == null) {
                map = new HashMap<>();
                unique.set(level, map);
            }
            final long key = ((long) lo << 32) | (hi & 0xFFFFFFFFL);
            Integer node = map.get(key);
            if (node != null) return node;

            if (size == var.length) {
                var = Arrays.copyOf(var, 2 * size);
                low = Arrays.copyOf(low, 2 * size);
                high = Arrays.copyOf(high, 2 * size);
            }
            var[size] = level;
            low[size] = lo;
            high[size] = hi;
            map.put(key, size);
            return size++;
        }
    }
}

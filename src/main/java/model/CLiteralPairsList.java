package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Objects;

import model.CBasicEvent.Partiality;
import model.faulttree.CFaultTree;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * The literal pairs of a set of basic events. Basic events that stand for the
 * same event (same gbe, suffix, partiality and combination) share one pair.
 * A gbe with a common cause factor that is used completely (partiality ALL) by
 * two or more events with different suffixes gets one common cause pair, and
 * each of these events a pair for its single part: the event fails if its
 * single or the common literal is true. A gbe that is also used with
 * partiality SINGLE or COMMON is not split, and neither are combinations
 * (n > 1), whose values already include the common cause.
 */
public final class CLiteralPairsList {

    /**
     * The pairs; the index of a pair is the index of its literals.
     */
    private final ArrayList<CLiteralPair> pairs = new ArrayList<>();

    /**
     * The pairs by the event they stand for.
     */
    private final HashMap<PairKey, CLiteralPair> pairsByKey = new HashMap<>();

    /**
     * The literal of each basic event given to the constructor.
     */
    private final IdentityHashMap<CBasicEvent, CLiteral> literalOf = new IdentityHashMap<>();

    /**
     * The gbes whose complete events are split into single and common parts.
     */
    private final IdentityHashMap<CGenericBasicEvent, Boolean> splitGbes = new IdentityHashMap<>();

    /**
     * Create the literal pairs for a list of basic events. The pairs are
     * numbered in the order in which the events are met; a common cause pair
     * comes in front of the first single part that uses it.
     * @param basicEvents list of CBasicEvent
     * @param tree the fault tree the events are analysed in, or null when the
     * pairs are built for Markov chains; the pairs are the same in both cases
     */
    public CLiteralPairsList(ArrayList basicEvents, CFaultTree tree) {
        // Collect the suffixes of the complete single events of each gbe
        IdentityHashMap<CGenericBasicEvent, HashSet<String>> suffixes = new IdentityHashMap<>();
        IdentityHashMap<CGenericBasicEvent, Boolean> partial = new IdentityHashMap<>();
        for (Object o : basicEvents) {
            CBasicEvent be = (CBasicEvent) o;
            if (be.getn() > 1) continue;
            CGenericBasicEvent gbe = be.getGenericBasicEvent();
            if (be.part == Partiality.ALL) {
                HashSet<String> set = suffixes.get(gbe);
                if (set == null) {
                    set = new HashSet<>();
                    suffixes.put(gbe, set);
                }
                set.add(be.suffix);
            } else {
                partial.put(gbe, Boolean.TRUE);
            }
        }
        for (CGenericBasicEvent gbe : suffixes.keySet()) {
            if (suffixes.get(gbe).size() >= 2 && gbe.getCCC() > 0.0 && !partial.containsKey(gbe)) {
                splitGbes.put(gbe, Boolean.TRUE);
            }
        }

        // Create the pairs
        for (Object o : basicEvents) {
            CBasicEvent be = (CBasicEvent) o;
            literalOf.put(be, findLiteral(be, true));
        }
    }

    /**
     * Get the literal pair at an index.
     * @param index the index of the pair
     * @return the pair
     */
    public CLiteralPair getLitPair(int index) {
        return pairs.get(index);
    }

    /**
     * Get the literal that represents a basic event: the normal literal of
     * its pair, or the negated one if the event is negated. For a split event
     * this is the literal of its single part, whose commonIndex gives the
     * common cause pair.
     * @param event the basic event
     * @return the literal, or null if the list has no pair for the event
     */
    public CLiteral getLiteral(CBasicEvent event) {
        CLiteral lit = literalOf.get(event);
        if (lit == null) lit = findLiteral(event, false);
        return lit;
    }

    /**
     * @return the number of literal pairs
     */
    public int size() {
        return pairs.size();
    }

    /**
     * Create an element holding the normal literal of each pair with its
     * index, and its common cause index and combination where it has one.
     * @param namespace the namespace of the element
     * @return the element "Literals"
     */
    public Element toElement(Namespace namespace) {
        Element root = new Element("Literals", namespace);
        for (CLiteralPair pair : pairs) {
            Element ele = new Element("Literal", namespace);
            pair.normal.addToElement(ele);
            ele.setAttribute("index", Integer.toString(pair.normal.index));
            if (pair.normal.commonIndex >= 0) {
                ele.setAttribute("commonIndex", Integer.toString(pair.normal.commonIndex));
            }
            if (pair.normal.getn() > 1) {
                ele.setAttribute("m", Integer.toString(pair.normal.getm()));
                ele.setAttribute("n", Integer.toString(pair.normal.getn()));
            }
            root.addContent(ele);
        }
        return root;
    }

    /**
     * Find the literal of a basic event.
     * @param be the basic event
     * @param create true to create missing pairs
     * @return the literal, or null if a pair is missing and create is false
     */
    private CLiteral findLiteral(CBasicEvent be, boolean create) {
        CGenericBasicEvent gbe = be.getGenericBasicEvent();
        CLiteralPair pair;
        if (be.getn() > 1) {
            pair = findPair(new PairKey(gbe, be.suffix, be.part, be.m, be.n), be, be.part, -1, create);
        } else if (be.part == Partiality.COMMON) {
            pair = findPair(new PairKey(gbe, "", Partiality.COMMON, 1, 1), be, Partiality.COMMON, -1, create);
        } else if (be.part == Partiality.ALL && splitGbes.containsKey(gbe)) {
            CLiteralPair common = findPair(new PairKey(gbe, "", Partiality.COMMON, 1, 1), be, Partiality.COMMON, -1, create);
            if (common == null) return null;
            pair = findPair(new PairKey(gbe, be.suffix, Partiality.SINGLE, 1, 1), be, Partiality.SINGLE, common.normal.index, create);
        } else {
            pair = findPair(new PairKey(gbe, be.suffix, be.part, 1, 1), be, be.part, -1, create);
        }
        if (pair == null) return null;
        if (be.isNegated()) return pair.negated;
        else return pair.normal;
    }

    /**
     * Find or create a pair.
     * @param key the key of the pair
     * @param be the basic event to take the literals from
     * @param part the partiality of the literals
     * @param commonIndex the common cause index of a single part, or -1; a
     * common cause pair gets its own index
     * @param create true to create the pair if it is missing
     * @return the pair, or null if it is missing and create is false
     */
    private CLiteralPair findPair(PairKey key, CBasicEvent be, Partiality part, int commonIndex, boolean create) {
        CLiteralPair pair = pairsByKey.get(key);
        if (pair != null || !create) return pair;

        int index = pairs.size();
        if (part == Partiality.COMMON) commonIndex = index;
        pair = new CLiteralPair(new CLiteral(be, part, false, index, commonIndex),
                                new CLiteral(be, part, true, index, commonIndex));
        pairs.add(pair);
        pairsByKey.put(key, pair);
        return pair;
    }

    /**
     * What makes two basic events the same event: gbe (by identity), suffix,
     * partiality and combination.
     */
    private static final class PairKey {
        private final CGenericBasicEvent gbe;
        private final String suffix;
        private final Partiality part;
        private final int m;
        private final int n;

        PairKey(CGenericBasicEvent gbe, String suffix, Partiality part, int m, int n) {
            this.gbe = gbe;
            this.suffix = suffix;
            this.part = part;
            this.m = m;
            this.n = n;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PairKey)) return false;
            PairKey k = (PairKey) o;
            return gbe == k.gbe && Objects.equals(suffix, k.suffix) && part == k.part && m == k.m && n == k.n;
        }

        @Override
        public int hashCode() {
            return ((System.identityHashCode(gbe) * 31 + Objects.hashCode(suffix)) * 31 + part.hashCode()) * 31 + m * 17 + n;
        }
    }
}

package app.util;

import java.util.HashSet;

// Utility set for interval values
public final class IntervalSet extends HashSet {

}

/*
 * A two-argument function whose behaviour is fixed by caseId. Cases 0, 1, 2 and 5 save the fields
 * of a style, style group, tagged value or pair as a list of converted values within the given
 * scope. Cases 3, 4 and 6 unwrap a value from the second argument, and case 7 returns the first
 * argument. Every other id adds a coroutine context element to a context.
 */
package functions;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import collections.Lists;
import convert.Converter;
import holders.Holder;
import holders.Pair;
import holders.Wrapper;
import scope.Scope;
import time.Timestamp;
import units.Duration;

public final class CaseFunction implements Function2 {
    /**
     * Set at construction, so each instance always runs the same branch.
     */
    public final int caseId;

    public CaseFunction(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseId) {
            // Slots are positional: index 5 is a fixed -1 and index 6 holds settings without
            // conversion. The two times share one timestamp converter and the two durations share
            // one duration converter.
            case 0: {
                Object[] values = new Object[14];
                Scope scope = (Scope) obj;
                StyleSet style = (StyleSet) obj2;
                // primary is read through getValue, while secondary at slot 11 is wrapped
                // directly.
                Duration primary = new Duration(style.primary.getValue());
                ValueConverter durationConverter = Converters.durationConverter;
                values[0] = Converters.save(primary, durationConverter, scope);
                Timestamp firstTime = new Timestamp(style.firstTime);
                ValueConverter timestampConverter = Converters.timestampConverter;
                values[1] = Converters.save(firstTime, timestampConverter, scope);
                values[2] = Converters.save(style.label, Converters.labelConverter, scope);
                values[3] = Converters.save(style.variant, Converters.variantConverter, scope);
                values[4] = Converters.save(style.mode, Converters.modeConverter, scope);
                values[5] = -1;
                values[6] = style.settings;
                values[7] = Converters.save(new Timestamp(style.secondTime), timestampConverter, scope);
                values[8] = Converters.save(style.offset, Converters.offsetConverter, scope);
                values[9] = Converters.save(style.transform, Converters.transformConverter, scope);
                values[10] = Converters.save(style.flags, Converters.flagsConverter, scope);
                values[11] = Converters.save(new Duration(style.secondary), durationConverter, scope);
                values[12] = Converters.save(style.extra, Converters.extraConverter, scope);
                values[13] = Converters.save(style.effect, Converters.effectConverter, scope);
                return Lists.of(values);
            }
            // All four members are saved with the same style converter, in order first to fourth.
            case 1: {
                Object[] values = new Object[4];
                Scope scope = (Scope) obj;
                StyleGroup group = (StyleGroup) obj2;
                Converter styleConverter = Converters.styleConverter;
                values[0] = Converters.save(group.first, styleConverter, scope);
                values[1] = Converters.save(group.second, styleConverter, scope);
                values[2] = Converters.save(group.third, styleConverter, scope);
                values[3] = Converters.save(group.fourth, styleConverter, scope);
                return Lists.of(values);
            }
            // The value is stored as is; only the code is wrapped and converted.
            case 2: {
                Object[] values = new Object[2];
                Scope scope = (Scope) obj;
                Tagged tagged = (Tagged) obj2;
                values[0] = tagged.value;
                values[1] = Converters.save(new Code(tagged.code), ExtraConverters.codeConverter, scope);
                return Lists.of(values);
            }
            case 3:
                return ((Code) obj2).value;
            case 4:
                return ((Holder) obj2).value;
            // The first element is wrapped and converted and the second stored as is, the reverse
            // of case 2.
            case 5: {
                Object[] values = new Object[2];
                Scope scope = (Scope) obj;
                Pair pair = (Pair) obj2;
                values[0] = Converters.save(new Wrapper(pair.first), ExtraConverters.wrapperConverter, scope);
                values[1] = pair.second;
                return Lists.of(values);
            }
            case 6:
                return ((Wrapper) obj2).value;
            // Ignores the second argument; a non-Boolean first argument throws ClassCastException.
            case 7: {
                Boolean acc = (Boolean) obj;
                return acc;
            }
            // Case 8 and any unknown id share this result: the context combined with the element.
            case 8:
                return ((CoroutineContext) obj).plus((CoroutineContext.Element) obj2);
            default:
                return ((CoroutineContext) obj).plus((CoroutineContext.Element) obj2);
        }
    }
}

/*
 * Draws the trip categorisation settings: an 8-padded column holding two rows and a button. Each
 * row has a weighted text column, with a bold title and a summary from string resources, plus an
 * o5_2.a call. The first row binds autoCategoryEnabled to onAutoCategoryChanged and nests an extra
 * title row. The second row binds useWorkHours to onWorkHoursChanged. autoCategorize sets the
 * fourth argument of both o5_2.a calls and, together with useWorkHours, decides whether the button
 * that runs onItemClick is enabled. Every node is opened by the same composer calls and closed by
 * a matching p(true), so opens and closes must stay paired.
 */
package app.settings.ui;

import androidx.compose.runtime.a2_2;
import androidx.compose.runtime.r3_2;

import b0.c0_2;
import b0.s1_2;
import b0.t1_2;
import b0.u1_2;
import b0.x1_2;

import com.google.android.gms.internal.contextmanager.q1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tc.j1_2;

import app.ui4.j7_2;
import app.ui4.k7_2;
import app.ui4.o0_2;
import app.ui4.o5_2;
import app.ui4.p0_2;
import app.ui4.q0_2;
import app.ui4.t5_2;

import functions.m0_2;

public final class TripCategorySettings implements Function2 {
    /**
     * Shown by the second row and also one of the two conditions that enable the button.
     */
    public final boolean useWorkHours;
    /**
     * When this is true, both o5_2.a calls receive false as their fourth argument, and the button
     * is disabled whatever useWorkHours holds.
     */
    public final boolean autoCategorize;
    /**
     * Run by the button at the bottom; the two rows use the other two callbacks.
     */
    public final Function0 onItemClick;
    public final boolean autoCategoryEnabled;
    public final Function1 onAutoCategoryChanged;
    public final Function1 onWorkHoursChanged;

    public TripCategorySettings(boolean useWorkHours, boolean autoCategorize, Function0 onItemClick, boolean autoCategoryEnabled, Function1 onAutoCategoryChanged, Function1 onWorkHoursChanged) {
        this.useWorkHours = useWorkHours;
        this.autoCategorize = autoCategorize;
        this.onItemClick = onItemClick;
        this.autoCategoryEnabled = autoCategoryEnabled;
        this.onAutoCategoryChanged = onAutoCategoryChanged;
        this.onWorkHoursChanged = onWorkHoursChanged;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.r_2 composer = (androidx.compose.runtime.r_2) obj;
        // Skip when nothing changed and the composer allows skipping
        if ((((Number) obj2).intValue() & 3) == 2 && ((androidx.compose.runtime.x_2) composer).E()) {
            ((androidx.compose.runtime.x_2) composer).V();
        } else {
            // The value 8 serves as the column padding, the column spacing and the padding of both
            // rows. The value 16 later sets the spacing inside each row.
            float f = 8;
            l1.m_2 modifier = l1.m_2.a;
            l1.p_2 paddedModifier = b0.b_2.k(modifier, f);
            b0.f_2 spacing = b0.h.g(f);
            l1.f_2 start = l1.c_2.m;
            // Outer column holding both settings rows and the button
            b0.t_2 columnPolicy = b0.r_2.a(spacing, start, composer, 6);
            androidx.compose.runtime.x_2 composerImpl = (androidx.compose.runtime.x_2) composer;
            // Each node takes its key hash from the composer's T value, read just before that node
            // opens. Each of the six nodes records its own.
            int hashCode = Long.hashCode(composerImpl.T);
            a2_2 localMap = composerImpl.l();
            l1.p_2 materialized = l1.a_2.c(composer, paddedModifier);
            k2.i_2.j.getClass();
            k2.g_2 constructor = k2.h.b;
            composerImpl.e0();
            // Depending on S, the node is built from the constructor in k2.h.b or o0() is called.
            // The five setters that follow run either way.
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            k2.f_2 setMeasurePolicy = k2.h.f;
            // The setters run in a fixed order: measure policy, local map, key hash, update step,
            // then modifier. The same order repeats for every node below.
            androidx.compose.runtime.l_2.s(composer, columnPolicy, setMeasurePolicy);
            k2.f_2 setLocalMap = k2.h.e;
            androidx.compose.runtime.l_2.s(composer, localMap, setLocalMap);
            Integer keyHash = hashCode;
            k2.f_2 setKeyHash = k2.h.g;
            androidx.compose.runtime.l_2.i(composer, keyHash, setKeyHash);
            k2.e_2 updateNode = k2.h.h;
            androidx.compose.runtime.l_2.p(composer, updateNode);
            k2.f_2 setModifier = k2.h.d;
            androidx.compose.runtime.l_2.s(composer, materialized, setModifier);
            // Auto category row
            c0_2 fillWidth = x1_2.a;
            l1.p_2 rowModifier = b0.b_2.l(fillWidth, f, f);
            float f2 = 16;
            b0.f_2 rowSpacing = b0.h.g(f2);
            l1.g_2 centerVertically = l1.c_2.k;
            t1_2 rowPolicy = s1_2.a(rowSpacing, centerVertically, composer, 54);
            int hashCode1 = Long.hashCode(composerImpl.T);
            a2_2 localMap1 = composerImpl.l();
            l1.p_2 materialized1 = l1.a_2.c(composer, rowModifier);
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            androidx.compose.runtime.l_2.s(composer, rowPolicy, setMeasurePolicy);
            androidx.compose.runtime.l_2.s(composer, localMap1, setLocalMap);
            androidx.compose.runtime.l_2.i(composer, hashCode1, setKeyHash);
            androidx.compose.runtime.l_2.p(composer, updateNode);
            androidx.compose.runtime.l_2.s(composer, materialized1, setModifier);
            // u1_2.a() supplies the text column's modifier. The second row makes the same call
            // again.
            l1.p_2 weightModifier = u1_2.a();
            b0.c_2 top = b0.h.c;
            b0.t_2 textColumnPolicy = b0.r_2.a(top, start, composer, 0);
            int hashCode2 = Long.hashCode(composerImpl.T);
            a2_2 localMap2 = composerImpl.l();
            l1.p_2 materialized2 = l1.a_2.c(composer, weightModifier);
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            androidx.compose.runtime.l_2.s(composer, textColumnPolicy, setMeasurePolicy);
            androidx.compose.runtime.l_2.s(composer, localMap2, setLocalMap);
            androidx.compose.runtime.l_2.i(composer, hashCode2, setKeyHash);
            androidx.compose.runtime.l_2.p(composer, updateNode);
            androidx.compose.runtime.l_2.s(composer, materialized2, setModifier);
            // A nested row with spacing 6 holds only the title and uses the bare l1.m_2.a
            // modifier.
            t1_2 titleRowPolicy = s1_2.a(b0.h.g(6), centerVertically, composer, 54);
            int hashCode3 = Long.hashCode(composerImpl.T);
            a2_2 localMap3 = composerImpl.l();
            l1.p_2 materialized3 = l1.a_2.c(composer, modifier);
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            androidx.compose.runtime.l_2.s(composer, titleRowPolicy, setMeasurePolicy);
            androidx.compose.runtime.l_2.s(composer, localMap3, setLocalMap);
            androidx.compose.runtime.l_2.i(composer, hashCode3, setKeyHash);
            androidx.compose.runtime.l_2.p(composer, updateNode);
            androidx.compose.runtime.l_2.s(composer, materialized3, setModifier);
            // Only this title passes through q1_2.k with the literal " *". The work hours title is
            // used exactly as the resource gives it.
            String title = q1_2.k(j1_2.H(composer, com.synovia.mycartracks.R.string.auto_category_trips_title), " *");
            r3_2 localTypography = k7_2.a;
            m0_2 titleStyle = ((j7_2) composerImpl.j(localTypography)).k;
            z2.k_2 bold = z2.k_2.w;
            t5_2.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, m0_2.a(titleStyle, 0L, 0L, bold, null, 0L, 0L, null, 16777211), composer, 0, 0, 131070);
            // Closes the title row, so the summary that follows is the text column's next child.
            composerImpl.p(true);
            String summary = j1_2.H(composer, com.synovia.mycartracks.R.string.auto_category_trips_summary);
            m0_2 summaryStyle = ((j7_2) composerImpl.j(localTypography)).l;
            r3_2 localColorScheme = p0_2.a;
            t5_2.b(summary, null, ((o0_2) composerImpl.j(localColorScheme)).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, summaryStyle, composer, 0, 0, 131066);
            // Closes the text column, so the o5_2.a call is placed in the row after it.
            composerImpl.p(true);
            // autoCategorize is read once, and its negation is shared by both o5_2.a calls and the
            // button condition.
            boolean autoCategorize = this.autoCategorize;
            boolean switchesEnabled = !autoCategorize;
            // This call shows autoCategoryEnabled, not autoCategorize, which only feeds the fourth
            // argument.
            o5_2.a(this.autoCategoryEnabled, this.onAutoCategoryChanged, null, switchesEnabled, null, composer, 0);
            // Closes the first row before the second is opened at the same column level.
            composerImpl.p(true);
            // Work hours row
            l1.p_2 rowModifier1 = b0.b_2.l(fillWidth, f, f);
            t1_2 rowPolicy1 = s1_2.a(b0.h.g(f2), centerVertically, composer, 54);
            int hashCode4 = Long.hashCode(composerImpl.T);
            a2_2 localMap4 = composerImpl.l();
            l1.p_2 materialized4 = l1.a_2.c(composer, rowModifier1);
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            androidx.compose.runtime.l_2.s(composer, rowPolicy1, setMeasurePolicy);
            androidx.compose.runtime.l_2.s(composer, localMap4, setLocalMap);
            androidx.compose.runtime.l_2.i(composer, hashCode4, setKeyHash);
            androidx.compose.runtime.l_2.p(composer, updateNode);
            androidx.compose.runtime.l_2.s(composer, materialized4, setModifier);
            l1.p_2 weightModifier1 = u1_2.a();
            b0.t_2 textColumnPolicy1 = b0.r_2.a(top, start, composer, 0);
            int hashCode5 = Long.hashCode(composerImpl.T);
            a2_2 localMap5 = composerImpl.l();
            l1.p_2 materialized5 = l1.a_2.c(composer, weightModifier1);
            composerImpl.e0();
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            androidx.compose.runtime.l_2.s(composer, textColumnPolicy1, setMeasurePolicy);
            androidx.compose.runtime.l_2.s(composer, localMap5, setLocalMap);
            androidx.compose.runtime.l_2.i(composer, hashCode5, setKeyHash);
            androidx.compose.runtime.l_2.p(composer, updateNode);
            androidx.compose.runtime.l_2.s(composer, materialized5, setModifier);
            // Uses the same k style with z2.k_2.w as the first title, but without the " *" suffix.
            t5_2.b(j1_2.H(composer, com.synovia.mycartracks.R.string.use_work_hours_title), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, m0_2.a(((j7_2) composerImpl.j(localTypography)).k, 0L, 0L, bold, null, 0L, 0L, null, 16777211), composer, 0, 0, 131070);
            String workHoursSummary = j1_2.H(composer, com.synovia.mycartracks.R.string.use_work_hours_summary_short);
            m0_2 workHoursSummaryStyle = ((j7_2) composerImpl.j(localTypography)).l;
            t5_2.b(workHoursSummary, null, ((o0_2) composerImpl.j(localColorScheme)).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, workHoursSummaryStyle, composer, 0, 0, 131066);
            composerImpl.p(true);
            // Kept in a local because the button condition below reads it again.
            boolean useWorkHours = this.useWorkHours;
            o5_2.a(useWorkHours, this.onWorkHoursChanged, null, switchesEnabled, null, composer, 0);
            composerImpl.p(true);
            l1.p_2 buttonModifier = b0.b_2.m(x1_2.r(), f, 0.0F, 2);
            v0.x_2 buttonColors = v0.r_2.e(composer);
            // Worked cases: useWorkHours true and autoCategorize false gives true. autoCategorize
            // true gives false even with work hours on. useWorkHours false gives false regardless
            // of autoCategorize.
            boolean buttonEnabled = useWorkHours && !autoCategorize;
            // The button content is the static settingsIconDarkContent field of
            // IconPreviewComposables and is not built here.
            f1.g_2 buttonContent = IconPreviewComposables.settingsIconDarkContent;
            q0_2.h(this.onItemClick, buttonColors, buttonModifier, buttonEnabled, null, null, null, buttonContent, composer, 805306752, 496);
            // Closes the outer column, which holds both rows and the button. Six p(true) calls in
            // this method match the six opened nodes.
            composerImpl.p(true);
        }
        return Unit.INSTANCE;
    }
}

/*
 * Draws one settings row for the map preview option. An 8-padded column holds a row spaced by 16.
 * That row contains a weighted text column, with a bold title and a coloured summary from string
 * resources, followed by an o5_2.a call bound to enabled, onChange and showPreview. Each of the
 * three layout nodes is opened by the same sequence of composer calls. The trailing p(true) calls
 * close them in reverse order, so opens and closes must stay paired.
 */
package app.settings.ui;

import androidx.compose.runtime.a2_2;
import androidx.compose.runtime.r3_2;

import b0.f1_2;
import b0.s1_2;
import b0.t1_2;
import b0.x1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tc.j1_2;

import app.ui4.j7_2;
import app.ui4.k7_2;
import app.ui4.o0_2;
import app.ui4.o5_2;
import app.ui4.p0_2;
import app.ui4.t5_2;

import functions.m0_2;

public final class TrackMapPreviewSettings implements Function2 {
    public final boolean enabled;
    public final Function1 onChange;
    public final boolean showPreview;

    /**
     * The parameter order differs from the field order: the callback comes first, then enabled,
     * then showPreview.
     */
    public TrackMapPreviewSettings(Function1 function1, boolean z, boolean z2) {
        this.enabled = z;
        this.onChange = function1;
        this.showPreview = z2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.r_2 composer = (androidx.compose.runtime.r_2) obj;
        // Skip when nothing changed and the composer allows skipping
        if ((((Number) obj2).intValue() & 3) == 2 && ((androidx.compose.runtime.x_2) composer).E()) {
            ((androidx.compose.runtime.x_2) composer).V();
        } else {
            // The value 8 is reused for the column padding, the column spacing and both paddings
            // of the row.
            float f = 8;
            l1.p_2 paddedModifier = b0.b_2.k(l1.m_2.a, f);
            b0.f_2 spacing = b0.h.g(f);
            l1.f_2 start = l1.c_2.m;
            b0.t_2 columnPolicy = b0.r_2.a(spacing, start, composer, 6);
            androidx.compose.runtime.x_2 composerImpl = (androidx.compose.runtime.x_2) composer;
            // The key hash is read from the composer's T value just before the node opens and is
            // later stored through setKeyHash.
            int hashCode = Long.hashCode(composerImpl.T);
            a2_2 localMap = composerImpl.l();
            l1.p_2 materialized = l1.a_2.c(composer, paddedModifier);
            k2.i_2.j.getClass();
            k2.g_2 constructor = k2.h.b;
            composerImpl.e0();
            // Depending on S, the node is either built from the constructor in k2.h.b or o0() is
            // called. The setters below run in both cases.
            if (composerImpl.S) {
                composerImpl.k(constructor);
            } else {
                composerImpl.o0();
            }
            k2.f_2 setMeasurePolicy = k2.h.f;
            // The setters are written in a fixed order: measure policy, local map, key hash,
            // update step, then modifier. The same order repeats for every node in this file.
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
            // Row with texts and switch
            l1.p_2 rowModifier = b0.b_2.l(x1_2.a, f, f);
            // The row uses spacing 16 instead of 8, with alignment l1.c_2.k.
            t1_2 rowPolicy = s1_2.a(b0.h.g(16), l1.c_2.k, composer, 54);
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
            // The weight is the constant 1.0, so this guard never reaches c0.a_2.a.
            if (!(1.0F > 0.0)) {
                c0.a_2.a("invalid weight; must be greater than zero");
            }
            f1_2 weightModifier = new f1_2(1.0F, true);
            b0.t_2 textColumnPolicy = b0.r_2.a(b0.h.c, start, composer, 0);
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
            String title = j1_2.H(composer, com.synovia.mycartracks.R.string.track_settings_map_preview_title);
            r3_2 localTypography = k7_2.a;
            // The title copies the typography's k style through m0_2.a, with z2.k_2.w in its
            // fourth slot.
            t5_2.b(title, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, m0_2.a(((j7_2) composerImpl.j(localTypography)).k, 0L, 0L, z2.k_2.w, null, 0L, 0L, null, 16777211), composer, 0, 0, 131070);
            String summary = j1_2.H(composer, com.synovia.mycartracks.R.string.track_settings_map_preview_summary);
            m0_2 summaryStyle = ((j7_2) composerImpl.j(localTypography)).l;
            // The summary takes the typography's l style and the colour scheme's s colour.
            t5_2.b(summary, null, ((o0_2) composerImpl.j(p0_2.a)).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, summaryStyle, composer, 0, 0, 131066);
            // Closes the text column, so o5_2.a below is placed as the row's next child rather
            // than under the texts.
            composerImpl.p(true);
            o5_2.a(this.enabled, this.onChange, null, this.showPreview, null, composer, 0);
            // These close the row and then the outer column. Dropping either would leave a node
            // open.
            composerImpl.p(true);
            composerImpl.p(true);
        }
        return Unit.INSTANCE;
    }
}

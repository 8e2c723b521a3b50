/*
 * Holds either a name string or a zzaqf state object, and through the zzapg method zza advances
 * that state by one round of bitwise mixing. The constructor picks the role and records it in
 * classId. toString formats only the string role. zza casts symbol to zzaqf, so it needs an
 * instance built from a state. zza copies state words into locals, combines them with and, or, xor
 * and inv, and writes many results back into the same object, so fields written in one call are
 * read again by the next.
 */
package kotlinx.coroutines.internal

import com.google.android.gms.internal.ads.zzapg
import com.google.android.gms.internal.ads.zzaqf

/**
 * Two roles share one class and are fixed at construction: a named marker printed in angle
 * brackets, or a holder for a zzaqf whose fields zza rewrites. Both fields are vals, so an
 * instance never switches roles.
 */
class Symbol : zzapg {
    // 0: named symbol wrapping a String, 1: wrapper around a zzaqf state
    @JvmField
    val classId: Int

    /**
     * Typed as Any so one field can carry either role. Readers cast it according to classId, and a
     * cast that disagrees with classId throws ClassCastException.
     */
    @JvmField
    val symbol: Any

    /**
     * Keeps a reference to the given state object rather than a copy, so every other holder of the
     * same zzaqf sees the updates zza makes.
     */
    constructor(state: zzaqf) {
        classId = 1
        symbol = state
    }

    /**
     * Only the string role gets its own text form: Symbol("DONE") prints as <DONE>. The state role
     * defers to the superclass toString.
     */
    override fun toString(): String {
        return when (classId) {
            0 -> "<" + (symbol as String) + ">"
            else -> super.toString()
        }
    }

    /**
     * Marks the instance as classId 0. Such an instance must not reach zza, whose first step casts
     * symbol to zzaqf and would throw.
     */
    constructor(symbol: String) {
        classId = 0
        this.symbol = symbol
    }

    // Updates the state words of the wrapped zzaqf in place; the byte arrays are not read or written.
    override fun zza(encryptedBlock: ByteArray, outBuffer: ByteArray) {
        // For the string role the cast throws before any field is read or written, so that failure
        // leaves the string role's object unchanged.
        val state = this.symbol as zzaqf
        // Up to t37 every value comes from words read at entry. The w-prefixed locals snapshot
        // fields that are reassigned later in this call (zzbr, zzci, zzM, zzay, zzE, zzac and
        // others), so the mixing keeps using the values from the start of the call.
        val t0 = state.zzaR xor state.zzaN
        val w1 = state.zzbr
        // t1 folds zzU, zzcv, zzbt, zzC, zzao and the zzaR/zzaN pair, masked by not zzbr, into one
        // word. The following lines repeatedly split it against zzci (w2) and zzM (w3).
        val t1 = ((((t0 and w1.inv()) xor state.zzC xor state.zzao).inv() and state.zzbt) xor state.zzcv) xor state.zzU
        val w2 = state.zzci
        val t2 = w2.inv()
        val w3 = state.zzM
        // Example with t1 = 0b1100 and zzci = 0b1010: t3 (t1 without zzci) is 0b0100, t7 (both) is
        // 0b1000, t8 (zzci without t1) is 0b0010 and t33 (exactly one) is 0b0110. Further down,
        // t19 is 0b1110, t24 is 0b0100 and t27 is 0b0010.
        val t3 = t1 and t2
        val t4 = w3 and t3
        val t5 = t1.inv()
        val t6 = w3 and t5
        val t7 = t1 and w2
        val t8 = t7.inv() and w2
        val t9 = state.zzbB xor t7
        val w4 = state.zzay
        val t10 = (w3 and t1) xor t7
        val t11 = w4 and t10
        val t12 = (t1 xor (w3 and t7)) or w4
        val t13 = state.zzcr xor t7
        val t14 = w4 and t13
        val t15 = t13 or w4
        val t16 = t10 or w4
        val t17 = (state.zzag xor t1) and w4
        val w5 = state.zzE
        // t18, the complement of zzE, gates several terms so they only contribute where zzE is
        // clear. zzE itself is replaced much later, from t195, after all these uses.
        val t18 = w5.inv()
        val t19 = t1 or w2
        val t20 = w3 and t19
        val t21 = t8 xor t20
        val t22 = ((t19.inv() and w3) xor w2) and w4
        val t23 = state.zzbp xor (w4 or t21)
        val t24 = t2 and t19
        val t25 = (t24 xor t20) or w4
        val t26 = w4.inv()
        val t27 = t5 and w2
        val t28 = state.zzg xor t27
        val t29 = t28 and t26
        val t30 = w5 or (t6 xor t29)
        val t31 = w5 or (t1 xor t29)
        val t32 = t24 xor (w3 and t27)
        val t33 = t1 xor w2
        val t34 = t33.inv() and w3
        val w6 = state.zzac
        // t35, and the w6-masked parts of t37 and t132, are zero wherever zzac has no bits set.
        val t35 = (t9 xor t14 xor ((t28 xor (w4 and (t3 xor t34))) and t18)).inv() and w6
        val t36 = w3 and t33
        // t37 depends only on entry values, including zzbz. It feeds the updates of zzX, zzbN,
        // zzaP, zzbU/zzan and zzaa. zzbz is later rewritten from the inverted xor of t37 and the
        // new zzbt.
        val t37 = (((((t24.inv() and w3) xor t3) and t26) xor t32) or w5) xor (t8 xor t34 xor t25) xor
                ((((((t3 xor t36) and t26) xor t7) and t18) xor (t9 xor t15)) and w6) xor state.zzbz
        val w7 = state.zzbN
        val t38 = (t21 xor t22) and t18
        val t39 = (w7 and t37) xor state.zzaa
        val w8 = state.zzbw
        val t40 = state.zzaM xor (t37 and w8)
        // zzX is read here for t41 and overwritten just below with t43. Reading it after that
        // write would feed t43 back into its own computation.
        val t41 = state.zzX and t37
        val t42 = state.zzi xor t41
        val w9 = state.zzcf
        val t43 = (t42 and w9) xor ((state.zzai or t37) xor w8) xor w3
        // This is where write-back starts. From here on, fields are both read and written, so any
        // read that needs a field's entry value must come before that field's write.
        state.zzX = t43
        val w10 = state.zzam
        // t44 through t52, and t72 below, split t43 against zzam (w10) the way t1 was split
        // against zzci. t44 holds the bits set in both, t52 the zzam-only bits, t72 the t43-only
        // bits, t49 the bits set in exactly one and t50 the bits set in either.
        val t44 = t43 and w10
        val t45 = t44.inv()
        val t46 = w10 and t45
        val t47 = w10.inv()
        val w11 = state.zzo
        val t48 = w11 and t43
        val t49 = t43 xor w10
        val t50 = w10 or t43
        val t51 = t43.inv()
        val t52 = w10 and t51
        val t53 = (((state.zzby.inv() and t37) xor state.zzd).inv() and w9) xor t39 xor state.zzy
        val w12 = state.zzaI
        val t54 = t53 or w12
        val t55 = w12 xor t54
        val w13 = state.zzS
        val t56 = w13.inv()
        val t57 = t53.inv()
        // zzbN receives the complement of t53. The same word stays in t57 for the many and-not
        // masks that follow.
        state.zzbN = t57
        val t58 = w13 or (w12 and t57)
        val t59 = w12 xor t53
        val t60 = t59 and w13
        val t61 = state.zzbU and t37
        val t62 = ((state.zzcm xor t61).inv() and w9) xor ((state.zzan.inv() and t37) xor state.zzr) xor state.zzaP
        state.zzaP = t62
        val w14 = state.zzbs
        val t63 = w14.inv()
        // zzbU and zzan end up equal, both holding the bits of t62 that are clear in zzbs. For
        // example, t62 = 0b0110 and zzbs = 0b0011 give 0b0100. The old zzbU and zzan were already
        // consumed in t61 and t62.
        state.zzbU = t62 and t63
        state.zzan = state.zzbU
        val t64 = state.zzbQ and t37
        val t65 = ((state.zzcj xor t64).inv() and w9) xor t40 xor state.zzQ
        val w15 = state.zzbu
        val t66 = t65.inv()
        val t67 = w15 and t66
        // zzaa stores not t65. t67 keeps zzbu masked by not t65 for zzbQ later.
        state.zzaa = t66
        // The complement of t68 (t69) and masks such as t68 or zzaK drive the zzbC, zzI, zzbe, zzu
        // and zzbF updates that follow.
        val t68 = t32 xor ((t34 xor w2) or w4) xor t38 xor t35 xor w1
        val w16 = state.zzcB
        val t69 = t68.inv()
        val t70 = (w16 and t69) xor state.zzcx
        val w17 = state.zzaK
        val t71 = state.zzbv xor (t68 or w17)
        val w18 = state.zzaT
        val w19 = state.zza
        val t72 = t43 and t47
        val w20 = state.zzaF
        val t73 = state.zzaS and t69
        val t74 = (w19 xor (t71.inv() and w18)) or w20
        val t75 = (state.zzbI xor t73).inv() and w18
        val t76 = state.zzbM.inv() and t68
        val w21 = state.zzch
        val t77 = ((state.zzaO or t68) xor state.zzcy).inv() and w18
        val t78 = state.zzW or t68
        // t79 becomes zzbC. zzbM, zzR, zzaO, zzbB, zzcy, zzbw, zzbp and zzai are each a different
        // combination of t79 with t43, zzam and zzo.
        val t79 = ((((state.zzR xor t78) and w18) xor (w21 xor (w17 and t69))) or w20) xor (t77 xor (t76 xor w21)) xor state.zzbC
        state.zzbC = t79
        val t80 = t79 and t51
        val t81 = t80 xor t43
        val t82 = t79 and t44
        val t83 = t49 xor t82
        val t84 = w11 and (t52 xor t80)
        val t85 = t79 and t45
        val t86 = t83 xor t48
        val t87 = w11.inv()
        val t88 = t83 xor (t85 and t87)
        state.zzbM = t88
        val t89 = t81 xor (w11 or t85)
        state.zzR = t89
        val t90 = t50.inv() and t79
        val t91 = (t50 xor t90) or w11
        state.zzaO = t91
        val t92 = t50 and t79
        val t93 = t79 and t47
        val t94 = w10 xor t93
        val t95 = t52 xor t85
        val t96 = t49 xor (t79 and t43) xor ((t72 xor (t79 and w10)) and t87)
        state.zzbB = t96
        val t97 = t43 xor t79 xor w11
        state.zzcy = t97
        val t98 = ((t46 xor t79).inv() and w11) xor t82
        state.zzbw = t98
        val t99 = w10 xor (t79 and t52) xor (t90 or w11)
        state.zzbp = t99
        val t100 = (w11 and (w10 xor t82)) xor t82
        state.zzai = t100
        val w22 = state.zzcz
        val t101 = state.zzs xor (t68 or w22)
        val t102 = state.zzbL xor t101
        val t103 = w20.inv()
        val w23 = state.zzcA
        val t104 = t33 xor t4 xor t12
        val t105 = (t13 xor t17) and t18
        val w24 = state.zzcC
        val t106 = w24 xor (w23 and t69) xor w2
        val t107 = t106.inv()
        state.zzaK = t107
        val t108 = t75 xor (w17 xor t68)
        val t109 = t102 and t103
        val w25 = state.zzaJ
        val w26 = state.zzaf
        val t110 = w26 xor (w25 and t68) xor state.zzI
        // The new zzI is xored with its old value, so the old word carries into the new one. The
        // same self-xor appears for zzu, zzbF, zzA, zzO, zzm, zzw, zze, zzG and zzbK.
        state.zzI = t110
        // t111 through t119 split the new zzI against zzbu (w15), and t156 through t191 reuse
        // them. zzcj and zzcm store two of those parts.
        val t111 = t110.inv()
        val t112 = w15 and t111
        val t113 = t110 and w15
        val t114 = w15.inv()
        val t115 = t113.inv()
        val t116 = w15 and t115
        state.zzcj = t116
        val t117 = t110 xor w15
        val t118 = t117 and t65
        state.zzcm = t111
        val t119 = t110 or w15
        val t120 = ((state.zzcb or t68) xor state.zzbk) and w18
        val t121 = (w23.inv() and t68) xor w24 xor state.zzbe
        state.zzbe = t121
        // zzcA reads the zzbe value written on the previous line, not its entry value.
        state.zzcA = t121 and w14
        val t122 = state.zzck or t68
        val w27 = state.zzcg
        val t123 = t62.inv()
        val t124 = t109 xor (t122 xor w27 xor state.zzbO) xor state.zzu
        state.zzu = t124
        val t125 = ((t70 xor (w18 and ((state.zzt and t68) xor w22).inv())) and t103) xor t108 xor state.zzbF
        state.zzbF = t125
        val t126 = t125 and t53
        val t127 = t120 xor ((w27 and t69) xor state.zzas) xor t74 xor t1
        val t128 = t127.inv()
        state.zzas = t128
        // t129 reads zzbT at entry. zzbT is only rewritten much later, from t315.
        val t129 = w26 xor (t68 or w25) xor state.zzbT
        val t130 = t129.inv()
        state.zzaJ = t130
        val t131 = t7 xor t6
        // t132 seeds the group built from zzaL, zzbi and zzbl (t133 to t154) that produces t155.
        // It is also xored, via the new zzcg, into zzj.
        val t132 = state.zzj xor (t104 xor t105 xor (w6 and (t131 xor t11 xor (w5 or ((w4 and (t27 xor t36)) xor t131))).inv()))
        val w28 = state.zzaL
        val t133 = t127 and w13
        val t134 = t132 or w28
        val t135 = t127 or w13
        val w29 = state.zzbl
        val w30 = state.zzbi
        val t136 = t134 and w30
        val t137 = t132.inv() and w28
        val t138 = state.zzbD xor t137
        val t139 = w30.inv()
        val w31 = state.zzcc
        val t140 = (t138 and t139) xor w31
        val w32 = state.zzbo
        val t141 = t132 xor (w29 or t134) xor (t134.inv() and w30)
        val t142 = t110 and t114
        val t143 = w28.inv() and t132
        val t144 = t119 and t114
        val t145 = (t143.inv() and w30) xor (w32 xor t137) xor state.zzJ
        val t146 = (t137.inv() and w28) xor ((state.zzbX xor t143).inv() and w30)
        val w33 = state.zzbE
        val t147 = t132 xor w28
        val t148 = w29.inv()
        val t149 = w28 or t143
        val w34 = state.zzal
        val t150 = t147 xor state.zzbf
        val t151 = t150 and w30
        val t152 = t137 xor (t150.inv() and w30)
        val t153 = (t143 xor (w29 or t147)).inv() and w30
        val w35 = state.zzA
        val t154 = (t146.inv() and w33) xor (t147 xor w29 xor t136)
        val t155 = ((((w31 xor ((t147 xor (t147 and t148)) and w30)).inv() and w33) xor t141) or w34) xor t154 xor w35
        // t155 becomes zzA and is split against the zzI/zzbu parts and against t125. The results
        // are stored in zzbJ, zza, zzau, zzH, zzQ, zzcv and zzbQ.
        state.zzA = t155
        val t156 = t155 and t119
        val t157 = t155.inv() and t125
        val t158 = t155 xor t125
        val t159 = t155 and w15
        val t160 = t110 xor t159
        val t161 = t160 and t66
        val t162 = t155 and t111
        val t163 = (t117 xor (t155 and t110)) and t65
        val t164 = (t142 xor t162) and t66
        val t165 = (t112 xor (t144.inv() and t155)) and t66
        val t166 = t119 xor (t155 and t115)
        val t167 = t116.inv() and t155
        val t168 = t117 xor t167
        val t169 = t65 or t168
        val t170 = t65 or (w15 xor t162)
        val t171 = t155 and t125
        val t172 = t171.inv() and t125
        val w36 = state.zzbb
        val t173 = w36 and t171
        val t174 = t155 or t125
        val t175 = t125.inv()
        val t176 = t155 and t175
        // zzbJ takes the bits of t155 that are clear in t125. t177 reuses that word masked by
        // zzbb.
        state.zzbJ = t176
        val t177 = w36 and t176
        val t178 = t119 xor t167
        val t179 = t178 xor (t65 or (t155 and t112))
        state.zza = t179
        val t180 = t65 or ((t119.inv() and t155) xor t119)
        val t181 = t168 xor (t65 or t167)
        state.zzau = t181
        val t182 = t23 xor t30
        val t183 = t117.inv() and t155
        val t184 = t183 and t66
        val t185 = t183 xor t118
        val t186 = t160 xor ((w15 xor (t155 and t114)) and t66)
        state.zzH = t186
        val t187 = t117 xor t162
        val t188 = t187 xor t170
        val t189 = t144 xor (t155 and t142) xor (t187 and t66)
        state.zzQ = t189
        val t190 = t165 xor t187
        state.zzcv = t190
        val t191 = t113 xor t156 xor t67
        state.zzbQ = t191
        val t192 = t148 and t132
        val t193 = (t150 xor (t150 and t139) xor (w33 and (t192 and w30))) or w34
        val t194 = ((t132 and w28) xor state.zzK) and w30
        val t195 = t154 xor ((t152 xor ((t147 xor t192 xor t153).inv() and w33)) and w34) xor w5
        // t195 becomes zzE only now. Every earlier use of zzE went through the snapshot w5 or its
        // complement t18.
        state.zzE = t195
        val t196 = w13 xor t195
        state.zzag = t196
        val t197 = w13 and t195
        val t198 = t195.inv()
        val t199 = w13 and t198
        state.zzbf = t199
        val t200 = (t195 or t199) and t128
        val t201 = t195 and t56
        val t202 = t201.inv() and t195
        val t203 = t202 and t128
        val t204 = t127 or t202
        val t205 = w13 or t195
        state.zzbh = t198
        val t206 = t149 xor (w29 or t132)
        val t207 = state.zzO xor (t193 xor ((t140 xor (t192 xor (w30 or t206))) and w33))
        state.zzO = t207
        val t208 = t207.inv()
        // zzi stores the complement of the new zzO. zzi was read at entry, in t42, before this
        // write.
        state.zzi = t208
        val t209 = t145 xor ((((t206 xor t194) and w33) xor (t206 xor t151)) and w34.inv()) xor state.zzm
        state.zzm = t209
        val t210 = t209.inv()
        val t211 = t124 and t210
        // The new zzJ combines the new zzm and zzu with not zzbs (t63). Its entry value was
        // consumed in t145.
        state.zzJ = t211 and t63
        val t212 = t209 xor t124
        val t213 = t124.inv() and t209
        state.zzar = t213
        val t214 = t213 or t124
        state.zzC = t214
        state.zzbD = t210
        // t215 takes zzaj at entry, and zzaj is rewritten near the end from t382. t215 then seeds
        // the group that updates zzaQ, zzaq, zzN, zzaD, zzbZ and zzaU.
        val t215 = t182 xor (w6 and (t131 xor t16 xor t31)) xor state.zzaj
        val w37 = state.zzaW
        val w38 = state.zzbG
        val t216 = w37.inv() and t215
        val t217 = t124 and t209
        val t218 = w38 xor t216
        state.zzaQ = t218
        val w39 = state.zzN
        val w40 = state.zzb
        val t219 = t174 and t175
        val t220 = t55 and t56
        val t221 = w39.inv() and t215
        val w41 = state.zzp
        val t222 = w41.inv()
        val w42 = state.zzaD
        val t223 = w42 xor ((w40 xor t221) and t222)
        val w43 = state.zzF
        val t224 = state.zzcp and t215
        val w44 = state.zzbZ
        val t225 = w44 xor t224 xor state.zzbj
        val t226 = w38.inv() and t215
        val t227 = w40 xor t226
        val w45 = state.zzx
        val t228 = (((t221 xor w39) or w43) xor t224) and w45
        val w46 = state.zzcE
        val t229 = w39 xor (t215 and w38) xor ((w46.inv() and t215) or w41)
        state.zzaq = t229
        val t230 = w44 xor t216
        val t231 = w43 or (w37 xor t224)
        val t232 = (state.zzbV.inv() and t215) xor state.zzbA xor state.zzcd
        // t233 through t256 combine t232 with zzaI (w12), not t53 (t57) and not zzS (t56). Some
        // results are stored at once, in zzg, zzby, zzaB, zzd and zzcD. Others wait for t367 near
        // the end.
        val t233 = w12 xor (t232 and w12 and t57)
        val t234 = t233 xor t60
        state.zzg = t234
        val t235 = t232.inv()
        val t236 = w12 xor (w12 and t235 and t57)
        val t237 = w12.inv() and t232
        val t238 = t237 xor (t237 and t57) xor t220
        state.zzby = t238
        val t239 = t53 or t237
        val t240 = w12 xor t239
        val t241 = w12 xor (t232 and t57)
        val t242 = w13 or t241
        val t243 = w12 xor (t241 and t56)
        val t244 = t241 xor (((t232 or w12) xor t53) and w13)
        state.zzaB = t244
        state.zzbc = t235
        val t245 = t232 xor w12
        val t246 = t245 xor t54
        val t247 = w13 or t246
        val t248 = t53 or t245
        val t249 = w13 or (t232 xor t248)
        val t250 = w12 xor t248
        val t251 = t250 and t56
        val t252 = w12 xor t249
        val t253 = t245 xor t53 xor t58
        state.zzd = t253
        val t254 = t232 xor (t245 and t57) xor (t246 and t56)
        state.zzcD = t254
        val t255 = t232 and t56
        val t256 = t59 xor (t245 and w13)
        val t257 = state.zzbS.inv() and t215
        // t258 uses zzcq, zzbS and zzc at entry. All three are overwritten further down: zzbS from
        // t271, zzcq from t269 and zzc from t215.
        val t258 = state.zzcq xor t257 xor state.zzc
        val t259 = t125 and t258
        val t260 = t157 xor (t219 or t258)
        val t261 = t258 and t57
        val t262 = t261 xor t125
        val t263 = (t261 xor (t125 and t261)) and t129
        val t264 = t258.inv()
        val t265 = t174 and t264
        val t266 = t176 xor t265
        state.zzbA = t266
        val t267 = t258 or t172
        val w47 = state.zzk
        val t268 = t267.inv() and w47
        val t269 = t158 xor (w36 and t258) xor ((t171 xor t258 xor t173).inv() and w47)
        state.zzba = t269
        val t270 = t258 or t174
        val t271 = t174 xor t270
        state.zzbS = t271
        val t272 = w47 and (t271 xor t177)
        val t273 = t258 or t53
        val t274 = t273 xor t263
        state.zzbm = t274
        val t275 = t125 and t273
        val t276 = t129 or t273
        val t277 = t273 and t57
        val t278 = t157 and t264
        val t279 = t158 xor t278
        state.zzz = t279
        val t280 = (t53 xor t275 xor (t129 or ((t125 and t273.inv()) xor t273))) and t208
        val t281 = t279.inv() and w36
        val t282 = w36 and t279
        state.zzbd = t264
        val t283 = t174 xor (t258 or t125)
        val t284 = t283.inv() and w36
        val t285 = t53 and t264
        val t286 = t125 and t285
        val t287 = t286 and t130
        val t288 = t262 xor (t129 or t285)
        val t289 = t260 xor ((t172 xor t270) and w36)
        val t290 = t258 xor t53
        val t291 = t53 xor (t125 and t290.inv())
        val t292 = t207 or (t291 xor (t285 and t129))
        val t293 = (t290 xor t286 xor (t290 and t130)) and t208
        val t294 = t158 and t264
        state.zzaf = t294
        val t295 = t294 xor t282
        state.zzaz = t295
        val t296 = t125 xor t267
        state.zzao = t279 xor (t296 or w36)
        // zzax reads the zzao written on the line above. zzT then folds the new zzax into its old
        // value.
        state.zzax = ((t176 and t264).inv() and w47) xor state.zzao xor (t110 or (t279 xor (w36 and (t158 xor t265)) xor t268))
        state.zzT = state.zzax xor state.zzT
        val t297 = t125 xor t265
        val t298 = t297 xor t284
        state.zzco = t298
        val t299 = w36.inv()
        val t300 = t258 and t53
        val t301 = t125 and t300
        val t302 = t207 or t301
        val t303 = (t126 xor (t129 or t300)) or t207
        val t304 = t300.inv()
        val t305 = t125 and t304
        val t306 = t300 xor t275 xor ((t258 xor t305) and t130)
        state.zzt = t306
        val t307 = t129 or t305
        state.zzbq = t53 xor t305
        val t308 = t288 xor ((state.zzbq xor t287) and t208)
        val t309 = t300 xor t259 xor ((t258 xor t259) and t130)
        state.zzct = t309
        val t310 = t125 xor (t125 and t264)
        state.zzy = t289 xor (w47 and (t271 xor (t299 and t310)).inv())
        state.zzbR = (t110 or ((t297 and t299) xor t283 xor t272)) xor state.zzy xor w39
        state.zzcq = t269 xor (((w47 and (t266 xor (w36 and t310))) xor t298) and t111)
        // zzae becomes the complement of the new zzcq xored with the old zzae. If the two words
        // are equal, the result is all ones.
        state.zzae = (state.zzcq xor state.zzae).inv()
        state.zzbo = t155 xor t278
        val t311 = (w47 and (state.zzbo xor t177).inv()) xor (t296 xor t281)
        state.zzbY = t311
        val t312 = t290 xor t259
        state.zzbP = t312
        // zzbq, zzbx and zzbo are each written and then read back within the next few lines, so
        // reordering these lines changes the results.
        state.zzbx = t312 xor (t129 and (t277 xor (t125 and (t53 and t304).inv())).inv())
        val t313 = state.zzbx xor t280
        state.zzcn = t313
        val t314 = (t312 xor t276) and t208
        val t315 = t306 xor ((t291 xor (t312 and t130)) or t207)
        state.zzbT = t315
        state.zzbE = t311 xor (t110 or (t295 xor (w47 and (t294 xor (w36 and (t176 xor t258).inv()))))) xor w33
        val w48 = state.zzh
        val t316 = t215 and w48.inv()
        // zzc is rebuilt from t215 and the entry value of zzh (w48). zzh changes only later, from
        // the new zzr.
        state.zzc = t215 xor (t316 and t222)
        val t317 = w45 and (state.zzc xor t231).inv()
        val t318 = (w39 xor (t215 and w40)) and w41
        val t319 = t229 xor (w43 or (t218 xor (w41 or ((t215 and w44.inv()) xor w48))))
        state.zzN = t319
        val w49 = state.zzY
        val t320 = t156 xor t180
        val t321 = t178 xor t169
        val t322 = t94 xor (t93 and t87)
        val t323 = t72 xor t92
        val t324 = (w45 and (t227 xor (w43 or ((t215 and w42.inv()) xor w48))).inv()) xor t319 xor w49
        val t325 = t324.inv()
        state.zzaD = t325
        val t326 = t166 xor t184
        val t327 = t167 xor t170
        // zzbZ becomes its entry value (w44) xored with t215, and zzaU reads this new value.
        state.zzbZ = w44 xor t215
        val t328 = (w41 or t316) xor state.zzbZ
        state.zzaU = t328
        val t329 = t215 and state.zzbg.inv()
        state.zzbg = state.zzaA xor t329
        val t330 = state.zzbg xor state.zzw
        state.zzw = t330
        // t330, the new zzw, gates corrections to the zzam/t79 results. zzcF, zzW, zzbv and zzch
        // each add a term masked by it. zzaM, zzaH, zzaw and zzbI build on these and add a further
        // term masked by the new zzE (t195).
        val t331 = t88 xor ((t79 and t72).inv() and t330)
        state.zzcF = t331
        state.zzW = t98 xor (t330 and (t81 xor t84))
        state.zzaM = state.zzW xor (t195 and (t91 xor (t86.inv() and t330)))
        state.zzad = (state.zzaM xor state.zzad).inv()
        val t332 = t99 xor (t330 and t95)
        state.zzbv = t332
        state.zzaH = t331 xor (t195 and (t89 xor (t330 and t52)).inv())
        // zzD here, and zzV, zzv, zzL, zzP, zzap, zzaG and zzl below, keep their old value xored
        // with a freshly derived word. zzZ, like zzad and zzae, also inverts the result.
        state.zzD = state.zzaH xor state.zzD
        state.zzch = t97 xor (t322.inv() and t330)
        state.zzaw = state.zzch xor ((t100 xor (t82.inv() and t330)) and t195)
        // zzbi gets the new zzaw xored with its own entry value, w30.
        state.zzbi = state.zzaw xor w30
        state.zzbI = t332 xor (t195 and (t96 xor (t330 and t323)).inv())
        state.zzZ = (state.zzbI xor state.zzZ).inv()
        state.zzaY = (t215 and state.zzaY) xor state.zzB
        val t333 = state.zzaY xor state.zze
        state.zze = t333
        // t333, the new zze, plays the role for the zzI/zzbu results that t330 played for the zzam
        // group. zzca, zzbO, zzr, zzbL, zzV and zzv add terms gated by it, and zzr, zzbL, zzV and
        // zzv also depend on t324 or its complement t325.
        val t334 = t181 xor (t320.inv() and t333)
        state.zzca = t334
        state.zzbO = t190 xor (t321.inv() and t333)
        state.zzr = ((t189 xor (t333 and t185)) or t324) xor state.zzbO
        // zzh is read at entry as w48 and is only replaced here, as the complement of w48 xored
        // with the new zzr.
        state.zzh = (w48 xor state.zzr).inv()
        state.zzbL = t334 xor ((t116 xor (t333 and t326)) or t324)
        state.zzcf = (state.zzbL xor w9).inv()
        state.zzV = ((t191 xor (t327.inv() and t333)) and t325) xor (t179 xor (t164.inv() and t333)) xor state.zzV
        state.zzv = (t324 or (t188 xor (t333 and (t159 xor t161)))) xor (t186 xor (t163.inv() and t333)) xor state.zzv
        val t335 = w37 xor t216
        val t336 = state.zzcu xor t335
        val t337 = w43.inv()
        // t338 becomes zzac. Its complement t344 is stored into zzS, the field snapshot as w13 at
        // entry, so the next call starts from it there.
        val t338 = (w45 and (t223 xor (t336 and t337)).inv()) xor (t225 xor ((t318 xor t335) or w43)) xor w6
        state.zzac = t338
        val t339 = w13 xor t338
        val t340 = t338 or t205
        val t341 = t127 or (t196 xor t340)
        val t342 = t338 or t195
        val t343 = t196 xor t342 xor t203
        state.zzM = t343
        val t344 = t338.inv()
        val t345 = t201 and t344
        state.zzbj = t345
        val t346 = t106 or (t345 xor t200)
        val t347 = t338 or t201
        val t348 = t195 xor t347
        state.zzav = t348
        val t349 = w13 xor t340
        state.zzs = t349
        val t350 = t202 xor t342
        state.zzck = t350
        val t351 = (t195 and t344) xor (t127 or (t201 xor t345))
        state.zzaS = t351
        val t352 = t199 and t344
        val t353 = t199 xor t352
        state.zzaW = t353
        val t354 = t195 xor (w13 and t344)
        state.zzb = t354 xor t341
        val t355 = state.zzb xor (t106 or (t197 and t344 and t128))
        state.zzY = t355
        state.zzcu = t345 xor (t127 and t354)
        val t356 = (state.zzcu xor (t106 or (t349 xor t135))) and t51
        val t357 = t201 xor (t338 or w13) xor (t127 or t349)
        state.zzaV = t357
        // zzcb is the complement of a mix of the zzS/zzE split with t215 and t356. Its entry value
        // was used in t120.
        state.zzcb = ((t106 or (t349 xor (t347 and t128))) xor ((t196 and t344) xor ((t195 xor t342) and t128)) xor t356 xor t215).inv()
        state.zzS = t344
        val t358 = t197 xor t345
        val t359 = ((t353 xor (t127 or t358)) and t107) xor t343
        state.zzbX = t359
        val t360 = ((t350 xor (t358 and t128)) and t107) xor (t339 xor (t127 or t353))
        state.zzbk = t360
        val t361 = t309 xor t314
        val t362 = t301 xor t303
        val t363 = t274 xor t292
        val t364 = t236 xor t255
        val t365 = t239 xor t247
        val t366 = t196 xor t352
        state.zzcz = t366
        // zzcg is written first, and zzj is then derived from the new zzcg and t132.
        state.zzcg = t359 xor (t43 or (t351 xor (t106 or (t366 xor t133))))
        state.zzj = state.zzcg xor t132
        state.zzcx = (t366 and t128) xor t348
        state.zzcr = ((state.zzcx xor t346) and t51) xor t360
        state.zzbr = state.zzcr xor t68
        state.zzay = t199 xor t347
        state.zzbt = t355 xor (t43 or (((state.zzay xor t204) and t107) xor t357))
        // zzbz, which fed t37 at entry, now becomes the complement of the new zzbt xored with t37.
        state.zzbz = (state.zzbt xor t37).inv()
        state.zzcB = t328 xor ((w41 or t335) and t337)
        state.zzn = state.zzcB xor t317
        // t367, the new zzG, is the last gate. zzL, zzaZ/zzaL, zzaI, zzbW/zzaF, zzbH,
        // zzah/zzcd/zzP, zzak/zzap, zzq/zzaG and zzaX all mix it, or its complement t369, into
        // values prepared earlier.
        val t367 = state.zzn xor state.zzG
        state.zzG = t367
        state.zzL = t315 xor (t367 or t293) xor state.zzL
        state.zzaZ = t313 xor (t361 or t367)
        state.zzaL = state.zzaZ xor w28
        val t368 = t253 xor ((t250 xor t251).inv() and t367)
        state.zzaI = t368
        state.zzbW = ((t244 xor (t367 and (t233 xor t242))) and t107) xor t368
        state.zzaF = (state.zzbW xor w20).inv()
        state.zzbH = ((t106 and (t234 xor ((t240 xor t249).inv() and t367)).inv()) xor t368 xor w43).inv()
        state.zzah = t254 xor (t367 and t365)
        state.zzcd = state.zzah xor (t106 or (t367 and t364))
        state.zzP = state.zzcd xor state.zzP
        val t369 = t367.inv()
        state.zzak = t308 xor (t363 and t369)
        state.zzap = state.zzak xor state.zzap
        state.zzq = t238 xor (t252.inv() and t367)
        state.zzaG = t256 xor (t367 and t243.inv()) xor (state.zzq and t107) xor state.zzaG
        state.zzaX = ((t362 and t369) xor (t290 xor t307 xor t302) xor w41).inv()
        val t370 = t121 and t123
        val t371 = w46 xor t224
        // t372 becomes zzbK. The remaining writes combine it with the new zzm (t209), zzu (t124),
        // zzbe (t121) and zzaP (t62), and with not zzbs (t63).
        val t372 = t230 xor (w41 or t371) xor ((t226 xor (t371 and t222)) and t337) xor t228 xor state.zzbK
        state.zzbK = t372
        val t373 = t372.inv()
        val t374 = t121 and t373
        val t375 = t62 and t372
        state.zzF = t375
        state.zzcp = t79 and (t121 and (t375 and t63)).inv()
        val t376 = t124 xor (t214 and t373)
        val t377 = w14 or t372
        state.zzp = t377 or t121
        val t378 = w14 and (t213 xor (t124 and t373)).inv()
        val t379 = t372 or t124
        val t380 = t212 xor t379
        val t381 = t380 and t63
        val t382 = ((t124 xor (t217 and t373)) and w14) xor t380 xor (t333 and (t212 xor (w14 or (t124 xor (t209 and t373)))).inv())
        state.zzaj = t382
        val t383 = t62 and t373
        val t384 = t383 and t63
        state.zzaN = t375 xor t384 xor t374
        state.zzat = t121 and t383
        // zzcC is masked by not zzam (t47), so it can only have bits where zzam is clear.
        state.zzcC = ((t79 and (t370 xor t384)) xor (t377 and t121.inv())) and t47
        state.zzaR = t383 xor w14 xor t121
        val t385 = t372 or t212
        val t386 = t124 xor t385
        state.zzcE = t386
        state.zzaC = (t372 and t63) xor t375
        state.zzK = (w14 or (t211 and t373)) xor t386
        state.zzbV = state.zzK xor (t333 and (t212 xor (w14 and (t124 xor (t372 or t209)).inv())))
        val t387 = t209 xor t385
        val t388 = (t333 and (t387 xor ((t211 xor t379) and t63))) xor (t376 xor t381)
        // zzci, zzaT and zzbG depend on t333, through t388 or t382 or directly. zzci and zzaT also
        // fold in zzbu (w15), and zzl then accumulates the new zzci.
        state.zzci = (t388 and w15) xor t382
        state.zzl = state.zzci xor state.zzl
        state.zzaT = (w15 or t388) xor t382 xor w18
        state.zzbG = t333 and (t387 xor t378).inv()
        state.zzcc = t377
        // zzU fed t1 at the top of this call. It is set last, to the complement of t372, so the
        // next call starts from it.
        state.zzU = t373
    }
}

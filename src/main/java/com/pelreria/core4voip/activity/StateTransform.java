/*
 * Rewrites many numbered word fields of a shared TransformState in place, using nothing but AND,
 * OR, XOR and complement. A StateTransform keeps the state reference it was built with, and each
 * transform call walks one fixed, branch-free sequence of assignments over that state's fields.
 * Later statements read values that earlier ones just wrote, so the order of statements is part of
 * the result. The byte arrays take no part in this: a call's only effect is on the state, and it
 * starts from whatever the state held when it began, including what earlier calls left there.
 */
package com.pelreria.core4voip.activity;

/**
 * Every instance wraps exactly one TransformState and has no other fields, so two instances built
 * on the same state object act on the same words.
 */
final class StateTransform implements RoundTransform {

	/**
	 * The reference is final, but the words inside it are mutated by every transform call. It is
	 * package-visible, so other classes in the package can reach the same object.
	 */
	final TransformState state;

	/**
	 * Stores the reference without a null check; a null state only surfaces as a
	 * NullPointerException on the first field access in transform.
	 */
	private StateTransform(TransformState state) {
		this.state = state;
	}

	/**
	 * The byte argument is never read; construction simply delegates to the private constructor,
	 * which keeps the state reference.
	 */
	StateTransform(TransformState state, byte unused) {
		this(state);
	}

	// Boolean mixing round over the shared state words; the byte arrays are not read here.
	@Override
	public final void transform(byte[] in, byte[] out) {
		// Neither array is dereferenced, so null arrays are accepted and out is left untouched.
		// Each statement is an unsynchronized read-modify-write of shared fields, so calls on one
		// state must not overlap. Every operator here acts on each bit position on its own, so bit
		// i of any result depends only on bit i of its inputs. word34 is read here before it is
		// XORed with word73 further down, so this opening block sees values from the start of the
		// call.
		state.word67 &= ~state.word34;
		state.word67 ^= state.word139;
		state.word67 |= state.word105;
		state.word67 ^= state.word69;
		// The four-step result in word67 flows into word64 and then into word45. word45 keeps this
		// value until near the end of the call, where it is XORed with word101.
		state.word64 ^= state.word67;
		state.word45 ^= state.word64;
		// word114 is built from word2, word94, word34 and word152, then folded through word96 into
		// word43. Apart from this XOR, word43 is only read later, as a mask for word161, word130,
		// word76 and word33.
		state.word114 |= state.word2;
		state.word114 ^= state.word94;
		state.word114 |= state.word34;
		state.word114 ^= state.word152;
		state.word96 ^= state.word114;
		state.word96 &= state.word10;
		state.word96 ^= state.word141;
		state.word43 ^= state.word96;
		// word78 only carries a value into word30 here. Its combined value is XORed into word30
		// and then dropped when the next statement reassigns word78.
		state.word78 ^= state.word116;
		state.word30 ^= state.word78;
		// From here on, word78 holds word30 & word0, and the statements down to word152 read this
		// new value. With four-bit values word30 = 1100 and word0 = 1010, it is 1000.
		state.word78 = state.word30 & state.word0;
		state.word116 = state.word62 & ~state.word78;
		// word96 and word141 start out equal. word141 is then cut to the bits of word54 outside
		// that value, while word96 is extended later by XOR with word18.
		state.word96 = state.word62 & state.word78;
		state.word141 = state.word62 & state.word78;
		state.word141 = state.word54 & ~state.word141;
		state.word114 = state.word54 & state.word78;
		state.word152 = state.word0 & ~state.word78;
		// word94, word64, word67 and word152 all start as word62 & ~word152, using the word152
		// just computed. The reassignment of word152 itself must come last of the four, because it
		// replaces the operand the other three read.
		state.word94 = state.word62 & ~state.word152;
		state.word64 = state.word62 & ~state.word152;
		state.word64 ^= state.word30;
		state.word67 = state.word62 & ~state.word152;
		state.word67 ^= state.word78;
		state.word67 |= state.word54;
		state.word152 = state.word62 & ~state.word152;
		// word69 is a temporary here: it is built from word30, word160, word163 and word38, then
		// XORed into word139 once the word108 branch is done. After that it is reassigned.
		state.word69 = state.word30 | state.word160;
		state.word69 ^= state.word163;
		state.word69 ^= state.word38;
		state.word139 = state.word108 & ~state.word30;
		state.word139 &= state.word38;
		state.word139 ^= state.word163;
		state.word139 &= ~state.word6;
		state.word139 ^= state.word69;
		state.word69 = state.word160 & ~state.word30;
		state.word69 ^= state.word59;
		state.word69 &= state.word38;
		// word97 = word30 | word0 is shared by word87, word111, word162 and word116. It is then
		// replaced by word116 ^ word54, which is consumed by word116 before word97 is reassigned
		// again.
		state.word97 = state.word30 | state.word0;
		state.word87 = state.word62 & ~state.word97;
		state.word87 ^= state.word97;
		state.word87 = state.word54 & ~state.word87;
		state.word111 = state.word62 & state.word97;
		state.word111 ^= state.word30;
		state.word114 ^= state.word111;
		state.word114 |= state.word38;
		state.word111 = state.word54 & state.word111;
		state.word162 = state.word97 | state.word54;
		state.word116 ^= state.word97;
		state.word97 = state.word116 ^ state.word54;
		// word18 keeps the bits of word30 that are not in word0. word152, word130, word96 and
		// word116 read it before it is narrowed to word62 & word18 and then mixed with word97.
		state.word18 = state.word30 & ~state.word0;
		state.word152 ^= state.word18;
		state.word152 &= ~state.word54;
		state.word152 ^= state.word153;
		state.word130 = state.word18 ^ state.word62;
		state.word111 ^= state.word130;
		state.word130 = state.word18 & ~state.word54;
		state.word130 ^= state.word116;
		state.word130 |= state.word38;
		state.word96 ^= state.word18;
		state.word116 = state.word62 & state.word18;
		state.word116 ^= state.word78;
		state.word116 = state.word54 & ~state.word116;
		state.word116 ^= state.word96;
		state.word116 &= ~state.word38;
		state.word116 ^= state.word97;
		state.word18 = state.word62 & state.word18;
		// word97 now holds the bits where word30 and word0 differ; for 1100 and 1010 that is 0110.
		// The four statements after this read the new value.
		state.word97 = state.word30 ^ state.word0;
		state.word18 ^= state.word97;
		state.word67 ^= state.word18;
		state.word67 &= ~state.word38;
		state.word96 = state.word62 & state.word97;
		state.word96 ^= state.word78;
		state.word99 = state.word62 & ~state.word97;
		state.word99 ^= state.word78;
		// Taking word60 & ~word30 and then XORing with word60 leaves word60 & word30. With word60
		// = 1100 and word30 = 1010: 1100 & 0101 = 0100, and 0100 ^ 1100 = 1000, the same as 1100 &
		// 1010.
		state.word78 = state.word60 & ~state.word30;
		state.word78 ^= state.word60;
		state.word78 &= state.word38;
		state.word78 ^= state.word30;
		state.word78 &= ~state.word6;
		state.word78 ^= state.word30;
		state.word78 = state.word14 & ~state.word78;
		// word147 = word0 & ~word30 feeds word144, word99, word66 and, much further down, word94.
		// It must not be reassigned before the last of those reads.
		state.word147 = state.word0 & ~state.word30;
		state.word144 = state.word62 & state.word147;
		state.word66 = state.word54 & ~state.word144;
		state.word66 ^= state.word64;
		state.word66 |= state.word38;
		state.word66 ^= state.word111;
		state.word144 = state.word54 & state.word144;
		state.word144 ^= state.word99;
		// word99 is recomputed from word62 & word147 twice because each copy is consumed and
		// overwritten in between: first XORed with word97 into word141, then XORed with word147
		// and masked by word54.
		state.word99 = state.word62 & state.word147;
		state.word99 ^= state.word97;
		state.word141 ^= state.word99;
		state.word141 |= state.word38;
		state.word99 = state.word62 & state.word147;
		state.word99 ^= state.word147;
		state.word99 = state.word54 & state.word99;
		state.word99 ^= state.word18;
		state.word130 ^= state.word99;
		// word46 gates three branches, in three forms: as AND with word130 here, as and-not with
		// word66 just below, and later as and-not with word114 and AND with word68.
		state.word130 &= state.word46;
		state.word130 ^= state.word66;
		// word121 is updated here and then read as an OR source for word161 and word130 and as a
		// clearing mask for word76. Every later read of word121 in this call sees the updated
		// value.
		state.word121 ^= state.word130;
		state.word161 |= state.word121;
		state.word76 &= ~state.word121;
		state.word130 = state.word121 | state.word157;
		state.word66 = state.word54 & state.word147;
		state.word66 ^= state.word153;
		state.word66 &= ~state.word38;
		state.word66 ^= state.word144;
		state.word66 = state.word46 & ~state.word66;
		state.word66 ^= state.word116;
		// After word9 takes in word66, the statements down to word151 combine only word9, word134,
		// word115 and word89 with values from this block, so moving any of them above this
		// statement would change their inputs.
		state.word9 ^= state.word66;
		state.word66 = state.word9 & state.word134;
		// word116 and word144 get the same value. word116 is later XORed with word74, and word144
		// with the and-not of word134 and word9, so the two diverge.
		state.word116 = state.word66 & ~state.word115;
		state.word144 = state.word66 & ~state.word115;
		state.word137 ^= state.word66;
		state.word66 = state.word9 & ~state.word134;
		state.word153 = state.word66 & ~state.word115;
		state.word153 ^= state.word66;
		state.word99 = state.word66 ^ state.word115;
		state.word18 = state.word89 & ~state.word99;
		state.word97 = state.word89 & state.word99;
		state.word97 ^= state.word137;
		state.word66 &= state.word89;
		state.word66 ^= state.word153;
		// word153 marks the bits where word134 and word9 differ. Example: 1100 ^ 1010 = 0110.
		state.word153 = state.word134 ^ state.word9;
		state.word137 = state.word153 & ~state.word89;
		state.word151 ^= state.word153;
		state.word111 = state.word89 & state.word151;
		state.word64 = state.word89 & ~state.word151;
		state.word64 ^= state.word9;
		// word124 = (word134 | word9) & ~word9, which equals word134 & ~word9. Example: (1100 |
		// 1010) & 0101 = 1110 & 0101 = 0100.
		state.word74 = state.word134 | state.word9;
		state.word124 = state.word74 & ~state.word9;
		state.word143 = state.word89 | state.word124;
		state.word143 ^= state.word99;
		state.word164 ^= state.word124;
		state.word124 = state.word164 & state.word89;
		state.word124 ^= state.word9;
		state.word164 &= state.word89;
		state.word116 ^= state.word74;
		state.word164 ^= state.word116;
		state.word86 ^= state.word74;
		state.word86 &= ~state.word89;
		state.word116 = state.word9 & ~state.word115;
		state.word116 ^= state.word134;
		state.word116 &= ~state.word89;
		state.word116 ^= state.word151;
		state.word151 = state.word134 & ~state.word9;
		state.word144 ^= state.word151;
		state.word18 ^= state.word144;
		state.word144 = state.word151 & ~state.word115;
		state.word144 ^= state.word74;
		state.word111 ^= state.word144;
		state.word137 ^= state.word144;
		state.word151 &= ~state.word115;
		state.word151 ^= state.word9;
		state.word158 ^= state.word151;
		state.word151 = state.word9 ^ state.word115;
		state.word151 |= state.word89;
		state.word151 ^= state.word153;
		state.word94 ^= state.word147;
		state.word94 &= state.word54;
		state.word94 ^= state.word96;
		state.word67 ^= state.word94;
		// word94 restarts here from the old word126, so it must come before word126 is reassigned
		// to word60 & ~word30 a few statements down.
		state.word94 = state.word126 ^ state.word30;
		state.word94 &= ~state.word38;
		state.word94 ^= state.word126;
		state.word94 |= state.word6;
		state.word126 = state.word60 & ~state.word30;
		state.word65 ^= state.word126;
		state.word65 |= state.word6;
		state.word96 = state.word126 & state.word38;
		state.word96 ^= state.word163;
		state.word96 |= state.word6;
		state.word96 ^= state.word126;
		state.word96 = state.word14 & state.word96;
		state.word96 ^= state.word139;
		// From here on, word96 is the main input: the statements down to word86 combine it with
		// word41, word57 and word3, so each must follow this XOR with word33.
		state.word96 ^= state.word33;
		state.word164 &= ~state.word96;
		state.word164 ^= state.word137;
		state.word137 = state.word96 & ~state.word41;
		state.word139 = state.word57 & state.word137;
		state.word137 ^= state.word57;
		state.word13 ^= state.word137;
		state.word158 |= state.word96;
		// word137 = word41 | word96 is read by word126, word163, word147, word128, word144 and
		// word131 before it is reused, so those statements must stay between this one and the
		// reassignment of word137.
		state.word137 = state.word41 | state.word96;
		state.word126 = state.word57 & ~state.word137;
		state.word126 ^= state.word96;
		state.word126 &= state.word3;
		state.word163 = state.word57 & state.word137;
		state.word147 = state.word57 & ~state.word137;
		state.word153 = state.word3 & ~state.word147;
		state.word153 ^= state.word128;
		state.word128 = state.word137 & ~state.word96;
		state.word144 = state.word137 ^ state.word57;
		state.word74 = state.word3 | state.word144;
		// The old word131 is XORed into word137 and used once, by word126, before word131 is
		// reassigned to word96 & word41.
		state.word131 = state.word137 ^ state.word131;
		state.word126 ^= state.word131;
		state.word131 = state.word96 & state.word41;
		state.word99 = state.word3 | state.word131;
		state.word100 = state.word131 ^ state.word57;
		state.word100 ^= state.word3;
		state.word138 = state.word96 & ~state.word131;
		state.word139 = state.word138 ^ state.word139;
		state.word72 = state.word138 ^ state.word72;
		state.word72 = state.word3 | state.word72;
		state.word72 = state.word57 ^ state.word72;
		state.word150 = state.word138 ^ state.word150;
		state.word138 = state.word3 & ~state.word150;
		// word106 is the XOR of word41 and word96. word163 and word155 read it, and word150 reads
		// word57 & word106, before word106 is rebuilt as word57 & ~word106 and then ORed with
		// word3.
		state.word106 = state.word41 ^ state.word96;
		state.word163 = state.word106 ^ state.word163;
		state.word163 = state.word3 | state.word163;
		state.word155 = state.word57 & state.word106;
		state.word155 = state.word131 ^ state.word155;
		state.word155 &= ~state.word3;
		state.word155 ^= state.word150;
		state.word150 = state.word57 & state.word106;
		state.word150 = state.word128 ^ state.word150;
		state.word150 = state.word3 & ~state.word150;
		state.word106 = state.word57 & ~state.word106;
		state.word106 = state.word137 ^ state.word106;
		state.word106 = state.word3 | state.word106;
		state.word106 = state.word147 ^ state.word106;
		// word79 accumulates word96 and passes the result to word163 and word127; both read it
		// right away.
		state.word79 = state.word96 ^ state.word79;
		state.word163 = state.word79 ^ state.word163;
		state.word127 = state.word79 ^ state.word127;
		state.word124 = state.word96 | state.word124;
		state.word124 = state.word66 ^ state.word124;
		state.word66 = state.word3 & ~state.word96;
		state.word66 = state.word139 ^ state.word66;
		state.word18 = state.word18 & ~state.word96;
		state.word18 ^= state.word97;
		state.word64 = state.word64 & ~state.word96;
		state.word64 = state.word151 ^ state.word64;
		state.word151 = state.word57 & ~state.word96;
		state.word151 = state.word96 ^ state.word151;
		state.word150 ^= state.word151;
		state.word151 = state.word3 | state.word151;
		state.word111 = state.word111 & ~state.word96;
		state.word111 = state.word116 ^ state.word111;
		state.word86 = state.word96 | state.word86;
		state.word86 = state.word143 ^ state.word86;
		// This block takes word75, word59, word108 and word160 as they stood at the start of the
		// call; word160 is overwritten further down, after its read in word143.
		state.word143 = state.word75 & ~state.word30;
		state.word143 ^= state.word59;
		state.word59 = state.word143 & state.word38;
		state.word71 = state.word143 ^ state.word71;
		state.word143 = state.word108 & ~state.word30;
		state.word143 ^= state.word160;
		state.word59 ^= state.word143;
		state.word59 |= state.word6;
		state.word75 = state.word75 & ~state.word30;
		state.word75 ^= state.word108;
		state.word75 &= state.word38;
		state.word160 = state.word30 ^ state.word62;
		state.word162 ^= state.word160;
		state.word141 ^= state.word162;
		state.word87 ^= state.word160;
		state.word114 ^= state.word87;
		state.word114 = state.word46 & ~state.word114;
		state.word114 ^= state.word67;
		state.word11 ^= state.word114;
		// word30 | word60 is computed here and twice more below, because each copy is consumed by
		// an XOR or AND before the next one is needed.
		state.word114 = state.word30 | state.word60;
		state.word114 ^= state.word92;
		state.word69 ^= state.word114;
		state.word75 ^= state.word114;
		state.word59 ^= state.word75;
		state.word75 = state.word30 | state.word60;
		state.word75 ^= state.word22;
		state.word75 &= ~state.word38;
		state.word75 |= state.word6;
		state.word75 ^= state.word69;
		state.word75 = state.word14 & ~state.word75;
		state.word69 = state.word30 | state.word108;
		state.word69 = state.word38 & state.word69;
		state.word69 ^= state.word143;
		state.word94 ^= state.word69;
		state.word78 ^= state.word94;
		// Once word78 has been folded into word29, word78 is reused to hold word45 ^ word29. The
		// statements that follow read only that new value.
		state.word29 ^= state.word78;
		state.word78 = state.word45 ^ state.word29;
		state.word95 = state.word29 | state.word95;
		state.word95 = state.word73 ^ state.word95;
		state.word73 = state.word95 & ~state.word121;
		state.word95 = state.word121 & ~state.word95;
		// word113 and, further down, word145 start from their values as they stood at the start of
		// the call, each cleared of the bits of word29 before being XORed with word110 or word85.
		state.word113 = state.word113 & ~state.word29;
		state.word113 = state.word110 ^ state.word113;
		state.word73 ^= state.word113;
		state.word34 ^= state.word73;
		state.word95 ^= state.word113;
		state.word149 ^= state.word95;
		state.word145 = state.word145 & ~state.word29;
		state.word145 = state.word85 ^ state.word145;
		state.word85 = state.word145 & ~state.word121;
		state.word145 = state.word121 & ~state.word145;
		state.word95 = state.word45 & ~state.word29;
		state.word113 = state.word95 & ~state.word37;
		state.word73 = state.word95 & ~state.word37;
		state.word110 = state.word45 & state.word29;
		state.word94 = state.word29 & ~state.word110;
		state.word69 = state.word37 | state.word94;
		// (word29 | word45) & ~word29 equals word45 & ~word29. Example: word29 = 0011, word45 =
		// 0101 gives 0111 & 1100 = 0100, the same as 0101 & 1100.
		state.word143 = state.word29 | state.word45;
		state.word143 &= ~state.word29;
		state.word107 = state.word29 | state.word107;
		state.word107 = state.word120 ^ state.word107;
		state.word85 ^= state.word107;
		// word62 changes only here and late in the call, so all the earlier reads of word62 see
		// its value from the start of the call.
		state.word62 ^= state.word85;
		state.word145 ^= state.word107;
		state.word52 ^= state.word145;
		state.word145 = state.word29 & ~state.word45;
		state.word122 = state.word30 ^ state.word122;
		state.word68 ^= state.word122;
		state.word68 &= ~state.word38;
		state.word68 ^= state.word152;
		state.word68 = state.word46 & state.word68;
		state.word68 ^= state.word141;
		// word61 takes in word68 and then drives the block built from word15, word31, word23,
		// word7 and word39. word15 & ~word61 is computed several times because each copy is
		// overwritten by an XOR before the next use.
		state.word61 ^= state.word68;
		state.word68 = state.word31 | state.word61;
		state.word141 = state.word15 & ~state.word61;
		state.word152 = state.word15 & ~state.word61;
		state.word122 = state.word15 & state.word61;
		state.word122 = state.word31 & ~state.word122;
		state.word133 ^= state.word61;
		state.word107 = state.word61 & ~state.word23;
		state.word85 = state.word15 & state.word107;
		state.word120 = state.word61 & ~state.word107;
		state.word114 = state.word31 & ~state.word120;
		state.word92 = state.word15 & ~state.word107;
		state.word92 ^= state.word107;
		state.word67 = state.word61 & state.word23;
		state.word87 = state.word67 ^ state.word15;
		state.word68 ^= state.word87;
		state.word87 &= state.word31;
		state.word160 = state.word15 & state.word61;
		state.word162 = state.word15 & ~state.word61;
		state.word162 &= state.word31;
		state.word162 ^= state.word140;
		state.word162 = state.word7 & ~state.word162;
		state.word140 = state.word15 & ~state.word61;
		state.word140 ^= state.word107;
		state.word107 = state.word15 & state.word61;
		state.word107 ^= state.word67;
		state.word116 = state.word107 & state.word31;
		state.word97 = state.word107 & ~state.word31;
		state.word97 ^= state.word107;
		state.word97 = state.word7 & state.word97;
		state.word97 = state.word39 | state.word97;
		state.word107 = state.word15 & state.word61;
		state.word139 = state.word15 & ~state.word61;
		state.word139 ^= state.word67;
		state.word139 &= state.word31;
		state.word139 ^= state.word133;
		state.word139 = state.word7 & state.word139;
		state.word133 = state.word23 ^ state.word61;
		state.word107 = state.word133 ^ state.word107;
		state.word107 &= ~state.word31;
		state.word107 ^= state.word140;
		state.word67 = state.word15 & ~state.word133;
		state.word67 &= state.word31;
		state.word141 ^= state.word133;
		state.word116 ^= state.word141;
		state.word116 = state.word7 & state.word116;
		state.word116 ^= state.word68;
		state.word87 ^= state.word133;
		state.word136 ^= state.word87;
		state.word87 = state.word61 & ~state.word110;
		state.word133 = state.word23 & ~state.word61;
		state.word68 = state.word31 & ~state.word133;
		state.word68 ^= state.word140;
		state.word68 = state.word7 & state.word68;
		state.word152 ^= state.word133;
		state.word140 = state.word31 & ~state.word152;
		state.word140 ^= state.word120;
		state.word68 ^= state.word140;
		state.word68 &= ~state.word39;
		state.word68 ^= state.word116;
		state.word50 ^= state.word68;
		state.word152 = state.word31 & ~state.word152;
		state.word152 ^= state.word92;
		state.word162 ^= state.word152;
		state.word152 = state.word133 | state.word61;
		state.word160 ^= state.word152;
		state.word122 ^= state.word160;
		state.word122 = state.word7 & state.word122;
		state.word122 ^= state.word114;
		state.word122 |= state.word39;
		state.word122 ^= state.word136;
		// word122 leaves this stage holding the word136 and word28 mixes. It is read much later,
		// by word98 and by the word6 block.
		state.word122 ^= state.word28;
		state.word85 ^= state.word152;
		state.word67 ^= state.word85;
		state.word139 ^= state.word67;
		state.word139 &= ~state.word39;
		state.word139 ^= state.word162;
		// word54 is XORed here after its many earlier reads, so those reads all used the value
		// from the start of the call, while the word0 block below uses this new value.
		state.word54 ^= state.word139;
		state.word139 = state.word15 & state.word133;
		state.word139 ^= state.word133;
		state.word139 = state.word7 & ~state.word139;
		state.word139 ^= state.word107;
		state.word97 ^= state.word139;
		state.word32 ^= state.word97;
		// word108 is read three times above but first written here, so those reads and this one
		// use its value from the start of the call.
		state.word108 = state.word108 & ~state.word30;
		state.word108 ^= state.word60;
		state.word108 &= state.word38;
		state.word108 |= state.word6;
		state.word108 ^= state.word71;
		state.word75 ^= state.word108;
		// word55 takes in word75 and is then used as a clearing mask: word48 loses the bits of
		// word55, and word91 becomes word55 without the old word91 bits.
		state.word55 ^= state.word75;
		state.word48 &= ~state.word55;
		state.word91 = state.word55 & ~state.word91;
		state.word75 = state.word30 | state.word60;
		state.word75 = state.word38 & ~state.word75;
		state.word65 ^= state.word75;
		state.word65 = state.word14 & state.word65;
		state.word65 ^= state.word59;
		// word51 feeds word142 and then a block that combines only word51, word5, word27, word121
		// and word157 (the last read once, before it is reused).
		state.word51 ^= state.word65;
		state.word142 ^= state.word51;
		state.word65 = state.word5 | state.word51;
		// word59 and word65 both take word27 | word65. word59 must read word65 before the next
		// statement overwrites it.
		state.word59 = state.word27 | state.word65;
		state.word59 |= state.word121;
		state.word65 = state.word27 | state.word65;
		state.word75 = state.word51 & ~state.word5;
		state.word108 = state.word75 & ~state.word27;
		state.word71 = state.word75 & ~state.word121;
		state.word97 = state.word75 ^ state.word27;
		state.word97 ^= state.word121;
		state.word139 = state.word51 & ~state.word75;
		state.word107 = state.word121 | state.word139;
		state.word107 ^= state.word51;
		state.word133 = state.word139 ^ state.word27;
		state.word133 &= ~state.word121;
		state.word133 ^= state.word157;
		state.word65 ^= state.word139;
		state.word65 &= ~state.word121;
		state.word65 ^= state.word51;
		state.word139 = state.word75 & ~state.word27;
		state.word157 = state.word27 | state.word75;
		state.word76 ^= state.word157;
		state.word157 = state.word51 & ~state.word27;
		state.word162 = state.word51 & state.word5;
		state.word67 = state.word5 ^ state.word51;
		state.word85 = state.word67 & ~state.word27;
		state.word85 ^= state.word162;
		state.word161 ^= state.word85;
		state.word85 = state.word67 & ~state.word27;
		state.word85 ^= state.word75;
		state.word157 ^= state.word67;
		state.word157 |= state.word121;
		state.word75 = state.word5 & ~state.word51;
		state.word162 = state.word27 | state.word75;
		state.word162 ^= state.word67;
		state.word157 ^= state.word162;
		state.word162 = state.word27 | state.word75;
		state.word162 ^= state.word5;
		state.word152 = state.word121 | state.word162;
		state.word71 ^= state.word162;
		state.word162 = state.word75 | state.word51;
		// word162 & ~word27 is recomputed three times because each result is XORed into a
		// different target and then overwritten: first feeding word130 and word59, then word152,
		// then word136.
		state.word136 = state.word162 & ~state.word27;
		state.word130 ^= state.word136;
		state.word59 ^= state.word136;
		state.word136 = state.word162 & ~state.word27;
		state.word136 ^= state.word51;
		state.word152 ^= state.word136;
		state.word136 = state.word162 & ~state.word27;
		state.word136 ^= state.word67;
		state.word136 |= state.word121;
		state.word139 = state.word162 ^ state.word139;
		state.word136 ^= state.word139;
		state.word139 = state.word75 & ~state.word27;
		state.word139 ^= state.word67;
		state.word139 |= state.word121;
		state.word139 ^= state.word142;
		state.word108 ^= state.word75;
		state.word108 ^= state.word121;
		// word1, word17, word25 and word33 here still hold their values from the start of the
		// call. The chain combines them and ends by changing word12, which drives the block that
		// follows.
		state.word1 = state.word17 & ~state.word1;
		state.word25 = state.word1 & ~state.word25;
		state.word25 = state.word33 & ~state.word25;
		state.word80 ^= state.word25;
		state.word80 |= state.word63;
		state.word80 ^= state.word103;
		state.word12 = state.word80 ^ state.word12;
		state.word80 = state.word12 & ~state.word101;
		state.word80 &= ~state.word36;
		state.word103 = state.word12 & state.word4;
		state.word103 = state.word20 ^ state.word103;
		state.word25 = state.word4 ^ state.word12;
		state.word33 = state.word12 & ~state.word112;
		state.word33 = state.word112 ^ state.word33;
		state.word33 |= state.word36;
		state.word1 = state.word12 & state.word4;
		state.word1 ^= state.word70;
		state.word70 = state.word12 & ~state.word146;
		state.word70 = state.word112 ^ state.word70;
		state.word17 = state.word70 | state.word36;
		state.word17 ^= state.word25;
		state.word70 |= state.word36;
		state.word70 ^= state.word1;
		state.word70 |= state.word28;
		state.word1 = state.word12 & ~state.word20;
		state.word1 ^= state.word98;
		state.word33 ^= state.word1;
		state.word104 = state.word12 & state.word104;
		state.word104 |= state.word36;
		state.word1 = state.word12 & ~state.word4;
		state.word1 ^= state.word146;
		state.word104 ^= state.word1;
		state.word70 ^= state.word104;
		state.word129 = state.word12 & ~state.word129;
		state.word129 ^= state.word101;
		state.word80 ^= state.word129;
		state.word129 = state.word12 & ~state.word146;
		state.word129 &= ~state.word36;
		state.word129 ^= state.word103;
		state.word129 &= ~state.word28;
		state.word129 ^= state.word17;
		state.word146 = state.word12 & state.word146;
		state.word146 ^= state.word112;
		state.word77 ^= state.word146;
		state.word77 |= state.word28;
		state.word77 ^= state.word33;
		// word33 is reused twice in a row: first as word58 & ~word77, XORed into word63, then as
		// word31 & ~word63, which reads the word63 just updated.
		state.word33 = state.word58 & ~state.word77;
		state.word33 ^= state.word70;
		state.word63 ^= state.word33;
		state.word33 = state.word31 & ~state.word63;
		state.word112 = state.word39 & ~state.word33;
		state.word17 = state.word33 ^ state.word39;
		state.word17 &= ~state.word55;
		state.word103 = state.word39 & state.word33;
		state.word103 &= ~state.word55;
		state.word103 ^= state.word33;
		state.word101 = state.word31 & ~state.word33;
		state.word104 = state.word39 & ~state.word101;
		state.word104 ^= state.word101;
		state.word101 = state.word39 & ~state.word101;
		state.word101 |= state.word55;
		state.word1 = state.word39 & ~state.word33;
		state.word98 = state.word63 ^ state.word31;
		state.word25 = state.word39 & state.word98;
		state.word25 ^= state.word33;
		state.word142 = state.word39 & state.word98;
		state.word67 = state.word98 ^ state.word39;
		state.word67 &= ~state.word55;
		state.word112 = state.word98 ^ state.word112;
		state.word101 ^= state.word112;
		state.word98 = state.word39 & ~state.word98;
		state.word98 ^= state.word33;
		state.word48 = state.word98 ^ state.word48;
		state.word48 = state.word47 & ~state.word48;
		state.word98 = state.word63 & state.word31;
		state.word98 = state.word39 & state.word98;
		state.word98 = state.word31 ^ state.word98;
		state.word98 |= state.word55;
		state.word33 = state.word39 & ~state.word63;
		state.word98 = state.word33 ^ state.word98;
		state.word124 = state.word63 & ~state.word124;
		state.word124 ^= state.word64;
		state.word12 ^= state.word124;
		state.word164 &= ~state.word63;
		state.word164 ^= state.word86;
		// word30 is updated here after dozens of earlier reads. Everything below, including the
		// word60 block, sees the new value.
		state.word30 ^= state.word164;
		state.word164 = state.word63 | state.word31;
		state.word118 ^= state.word164;
		state.word124 = state.word55 & ~state.word118;
		state.word124 ^= state.word104;
		state.word124 = state.word47 & ~state.word124;
		state.word118 |= state.word55;
		state.word64 = state.word55 & ~state.word164;
		state.word64 ^= state.word112;
		state.word64 &= state.word47;
		state.word112 = state.word39 & state.word63;
		state.word111 = state.word63 & ~state.word111;
		state.word111 ^= state.word86;
		state.word26 ^= state.word111;
		// The following values are built from the AND, XOR, and-not and OR of word34 and word26.
		// word114 = word26 | (word34 & ~word26) works out equal to word92: with word34 = 1100 and
		// word26 = 1010, word162 = 0100, and both give 1110.
		state.word111 = state.word50 & state.word26;
		state.word86 = state.word34 ^ state.word26;
		state.word33 = state.word34 & state.word26;
		state.word162 = state.word34 & ~state.word26;
		state.word114 = state.word26 | state.word162;
		state.word160 = state.word26 & ~state.word34;
		state.word92 = state.word26 | state.word34;
		state.word68 = state.word39 & ~state.word63;
		state.word68 = state.word63 ^ state.word68;
		state.word116 = state.word68 & ~state.word55;
		state.word158 = state.word63 & state.word158;
		state.word158 = state.word18 ^ state.word158;
		state.word40 ^= state.word158;
		// The old word123 is XORed with word63 and folded into word91 and word67 before word91 is
		// reassigned to word63 & ~word31.
		state.word123 = state.word63 ^ state.word123;
		state.word91 ^= state.word123;
		state.word67 = state.word123 ^ state.word67;
		state.word67 &= state.word47;
		state.word67 = state.word91 ^ state.word67;
		state.word91 = state.word63 & ~state.word31;
		state.word142 = state.word91 ^ state.word142;
		state.word17 ^= state.word142;
		state.word48 = state.word17 ^ state.word48;
		state.word125 = state.word91 ^ state.word125;
		state.word125 &= ~state.word55;
		state.word125 = state.word25 ^ state.word125;
		state.word125 &= state.word47;
		state.word125 ^= state.word103;
		state.word125 |= state.word89;
		state.word112 = state.word91 ^ state.word112;
		state.word112 = state.word47 & ~state.word112;
		state.word112 ^= state.word101;
		state.word125 ^= state.word112;
		// word125 reaches word8 only after the OR with word89, so word89 decides which bits are
		// forced on in what word8 takes in.
		state.word8 ^= state.word125;
		state.word125 = state.word39 & state.word91;
		state.word125 = state.word91 ^ state.word125;
		state.word125 &= ~state.word55;
		state.word125 = state.word164 ^ state.word125;
		state.word124 ^= state.word125;
		state.word124 &= ~state.word89;
		state.word124 = state.word48 ^ state.word124;
		state.word124 ^= state.word58;
		state.word1 = state.word91 ^ state.word1;
		state.word116 = state.word1 ^ state.word116;
		state.word64 = state.word116 ^ state.word64;
		state.word91 = state.word31 | state.word91;
		state.word116 = state.word91 ^ state.word39;
		state.word116 &= ~state.word55;
		state.word116 = state.word68 ^ state.word116;
		state.word116 = state.word47 & ~state.word116;
		state.word116 ^= state.word98;
		state.word116 |= state.word89;
		state.word116 ^= state.word67;
		state.word60 = state.word116 ^ state.word60;
		// (word30 | word60) ^ word60 equals word30 & ~word60. Example: word30 = 1010, word60 =
		// 1100: 1110 ^ 1100 = 0010 = 1010 & 0011.
		state.word116 = state.word30 | state.word60;
		state.word116 ^= state.word60;
		// word67, word68 and word48 all start as word60 & ~word30. They then diverge: word68 and
		// word48 are XORed with word22 values further down.
		state.word67 = state.word60 & ~state.word30;
		state.word98 = state.word60 & ~state.word122;
		state.word68 = state.word60 & ~state.word30;
		state.word1 = state.word30 | state.word60;
		state.word48 = state.word60 & ~state.word30;
		state.word91 = state.word39 & state.word91;
		state.word91 = state.word164 ^ state.word91;
		state.word118 ^= state.word91;
		state.word118 &= state.word47;
		state.word91 = state.word55 | state.word91;
		state.word91 = state.word104 ^ state.word91;
		state.word118 ^= state.word91;
		state.word118 &= ~state.word89;
		state.word118 ^= state.word64;
		state.word10 ^= state.word118;
		state.word77 &= ~state.word58;
		state.word77 = state.word70 ^ state.word77;
		// word53 takes in word77 and then drives a block built from word29, word37, word45,
		// word110, word145, word78, word61 and word7, ending with the updates to word2 and word4.
		state.word53 ^= state.word77;
		state.word77 = state.word29 ^ state.word53;
		state.word77 &= ~state.word37;
		state.word70 = state.word53 & state.word110;
		state.word70 &= ~state.word37;
		state.word118 = state.word53 & state.word145;
		state.word118 ^= state.word78;
		state.word118 &= ~state.word37;
		state.word64 = state.word53 & state.word78;
		state.word64 ^= state.word78;
		state.word91 = state.word53 & ~state.word29;
		state.word91 &= state.word37;
		state.word104 = state.word53 & ~state.word45;
		state.word113 = state.word104 ^ state.word113;
		state.word113 = state.word61 & state.word113;
		state.word104 = state.word53 & ~state.word45;
		state.word104 = state.word94 ^ state.word104;
		state.word118 = state.word104 ^ state.word118;
		state.word113 = state.word118 ^ state.word113;
		state.word113 |= state.word7;
		state.word118 = state.word95 ^ state.word53;
		state.word118 ^= state.word37;
		state.word104 = state.word53 & ~state.word29;
		state.word104 = state.word29 ^ state.word104;
		state.word164 = state.word104 & ~state.word37;
		state.word164 = state.word78 ^ state.word164;
		state.word104 = state.word37 | state.word104;
		state.word104 = state.word53 ^ state.word104;
		state.word104 = state.word61 & state.word104;
		state.word104 = state.word164 ^ state.word104;
		state.word113 = state.word104 ^ state.word113;
		// word2 takes in word113 here. The statements below combine it with word149, word162,
		// word86, word160 and word10, and word10 was itself updated only shortly above.
		state.word2 = state.word113 ^ state.word2;
		state.word113 = state.word2 & ~state.word149;
		state.word104 = state.word2 & ~state.word149;
		state.word164 = state.word162 & state.word2;
		state.word164 = state.word10 | state.word164;
		state.word125 = state.word2 & ~state.word149;
		state.word125 = state.word2 ^ state.word125;
		state.word112 = state.word86 & ~state.word2;
		state.word101 = state.word2 & ~state.word160;
		state.word101 &= ~state.word10;
		state.word103 = state.word53 & ~state.word29;
		state.word103 = state.word110 ^ state.word103;
		state.word73 = state.word103 ^ state.word73;
		state.word73 = state.word61 & state.word73;
		state.word103 = state.word53 & state.word110;
		state.word103 = state.word78 ^ state.word103;
		state.word25 = state.word53 & state.word45;
		state.word91 = state.word25 ^ state.word91;
		state.word91 = state.word61 & state.word91;
		state.word91 = state.word70 ^ state.word91;
		state.word91 |= state.word7;
		state.word25 = state.word37 | state.word25;
		state.word25 = state.word64 ^ state.word25;
		state.word73 ^= state.word25;
		state.word95 = state.word53 & state.word95;
		state.word95 = state.word29 ^ state.word95;
		state.word69 = state.word95 ^ state.word69;
		state.word69 = state.word61 & ~state.word69;
		state.word145 = state.word145 ^ state.word53;
		state.word95 = state.word53 & ~state.word110;
		state.word95 = state.word143 ^ state.word95;
		state.word95 = state.word37 & ~state.word95;
		state.word95 = state.word103 ^ state.word95;
		state.word87 = state.word95 ^ state.word87;
		state.word91 = state.word87 ^ state.word91;
		state.word4 = state.word91 ^ state.word4;
		state.word91 = state.word12 & state.word4;
		state.word87 = state.word4 & state.word26;
		state.word95 = state.word50 & state.word87;
		state.word111 = state.word87 ^ state.word111;
		// word25 = word4 & ~(word4 & ~word26) equals word4 & word26. Example: word4 = 1100, word26
		// = 1010 gives word143 = 0100 and word25 = 1100 & 1011 = 1000.
		state.word143 = state.word4 & ~state.word26;
		state.word25 = state.word4 & ~state.word143;
		state.word64 = state.word50 & ~state.word25;
		state.word70 = state.word50 & ~state.word143;
		// word17, word142, word123 and word158 all copy word50 & word143. They must stay ahead of
		// the reassignment of word143, which replaces that operand.
		state.word17 = state.word50 & state.word143;
		state.word142 = state.word50 & state.word143;
		state.word123 = state.word50 & state.word143;
		state.word123 = state.word26 ^ state.word123;
		state.word95 = state.word143 ^ state.word95;
		state.word158 = state.word50 & state.word143;
		state.word143 = state.word50 & ~state.word143;
		state.word143 = state.word26 ^ state.word143;
		state.word18 = state.word50 & ~state.word4;
		state.word18 = state.word4 ^ state.word18;
		state.word140 = state.word26 ^ state.word4;
		state.word70 = state.word140 ^ state.word70;
		state.word120 = state.word50 & ~state.word140;
		state.word120 = state.word87 ^ state.word120;
		state.word87 = state.word50 & state.word140;
		state.word87 = state.word25 ^ state.word87;
		state.word25 = state.word26 | state.word4;
		state.word158 = state.word25 ^ state.word158;
		state.word64 = state.word25 ^ state.word64;
		state.word141 = state.word50 & ~state.word4;
		state.word141 = state.word140 ^ state.word141;
		state.word79 = state.word50 & ~state.word4;
		state.word79 = state.word25 ^ state.word79;
		state.word25 = state.word26 & ~state.word4;
		state.word147 = state.word50 & state.word25;
		state.word142 = state.word25 ^ state.word142;
		state.word137 = state.word25 | state.word4;
		state.word128 = state.word50 & state.word137;
		state.word128 = state.word140 ^ state.word128;
		state.word131 = state.word50 & state.word137;
		state.word131 = state.word26 ^ state.word131;
		state.word154 = state.word53 & ~state.word94;
		state.word154 = state.word78 ^ state.word154;
		state.word154 = state.word37 | state.word154;
		state.word154 = state.word103 ^ state.word154;
		state.word69 = state.word154 ^ state.word69;
		state.word69 &= ~state.word7;
		state.word69 = state.word73 ^ state.word69;
		// word16 takes in word69. The next statements form combinations with word32; word69 =
		// (word16 & ~word32) ^ word32 equals word16 | word32, so for 1100 and 1010 it is 1110.
		state.word16 ^= state.word69;
		state.word69 = state.word16 & ~state.word32;
		state.word69 = state.word32 ^ state.word69;
		state.word73 = state.word16 & ~state.word32;
		state.word154 = state.word32 ^ state.word16;
		state.word103 = state.word16 & state.word32;
		state.word94 = state.word53 & ~state.word94;
		state.word94 = state.word110 ^ state.word94;
		state.word77 ^= state.word94;
		state.word94 = state.word61 & ~state.word77;
		state.word94 = state.word118 ^ state.word94;
		state.word77 = state.word61 & state.word77;
		state.word118 = state.word45 ^ state.word53;
		state.word118 &= ~state.word37;
		state.word118 = state.word145 ^ state.word118;
		state.word77 = state.word118 ^ state.word77;
		state.word77 &= ~state.word7;
		state.word77 = state.word94 ^ state.word77;
		// word22 takes in word77. The following statements pair it with word60 and word30, which
		// were updated earlier in the call.
		state.word22 ^= state.word77;
		state.word77 = state.word60 | state.word22;
		state.word48 = state.word77 ^ state.word48;
		state.word94 = state.word77 & ~state.word60;
		state.word94 = state.word30 | state.word94;
		state.word118 = state.word22 & state.word60;
		state.word145 = state.word30 | state.word118;
		state.word145 = state.word77 ^ state.word145;
		state.word110 = state.word30 | state.word118;
		state.word78 = state.word60 & ~state.word118;
		state.word132 = state.word78 ^ state.word30;
		state.word68 = state.word22 ^ state.word68;
		state.word82 = state.word22 ^ state.word60;
		state.word81 = state.word30 | state.word82;
		state.word81 = state.word118 ^ state.word81;
		state.word102 = state.word82 & ~state.word30;
		state.word102 = state.word77 ^ state.word102;
		state.word77 = state.word22 & ~state.word60;
		state.word110 = state.word77 ^ state.word110;
		state.word56 = state.word77 & ~state.word30;
		state.word56 = state.word60 ^ state.word56;
		state.word119 = state.word77 & ~state.word30;
		state.word77 = state.word77 & ~state.word30;
		state.word77 = state.word82 ^ state.word77;
		// word88, built from word146, word28 and word80, feeds word80 and word49 here, and is read
		// again later by word58.
		state.word88 ^= state.word146;
		state.word88 |= state.word28;
		state.word88 = state.word80 ^ state.word88;
		state.word80 = state.word58 & ~state.word88;
		state.word80 = state.word129 ^ state.word80;
		state.word49 ^= state.word80;
		state.word138 = state.word49 | state.word138;
		state.word138 = state.word99 ^ state.word138;
		state.word138 |= state.word134;
		state.word72 = state.word49 | state.word72;
		state.word72 = state.word127 ^ state.word72;
		state.word150 = state.word49 | state.word150;
		state.word150 = state.word66 ^ state.word150;
		state.word150 &= ~state.word134;
		state.word144 &= ~state.word49;
		state.word144 = state.word100 ^ state.word144;
		state.word74 = state.word49 | state.word74;
		state.word74 = state.word106 ^ state.word74;
		state.word74 |= state.word134;
		state.word74 ^= state.word144;
		state.word14 ^= state.word74;
		state.word74 = state.word14 | state.word30;
		state.word144 = state.word1 & ~state.word14;
		state.word155 = state.word49 | state.word155;
		state.word155 = state.word163 ^ state.word155;
		state.word138 ^= state.word155;
		// After word0 takes in word138, five fields start as word54 & ~word0, each copied
		// separately because each is then reshaped differently or kept for later use.
		state.word0 ^= state.word138;
		state.word138 = state.word32 & ~state.word0;
		state.word138 = state.word8 & ~state.word138;
		state.word155 = state.word54 & ~state.word0;
		state.word163 = state.word54 & ~state.word0;
		state.word106 = state.word54 & state.word0;
		state.word100 = state.word54 & state.word0;
		state.word100 = state.word30 & ~state.word100;
		state.word66 = state.word54 & ~state.word0;
		state.word73 &= state.word0;
		state.word154 &= ~state.word0;
		state.word127 = state.word54 & ~state.word0;
		state.word127 &= state.word30;
		state.word99 = state.word54 & ~state.word0;
		state.word13 &= ~state.word49;
		state.word13 = state.word153 ^ state.word13;
		state.word13 |= state.word134;
		state.word13 = state.word72 ^ state.word13;
		state.word36 = state.word13 ^ state.word36;
		state.word151 &= ~state.word49;
		state.word151 = state.word126 ^ state.word151;
		state.word150 = state.word151 ^ state.word150;
		// word105 takes in word150 and then drives the block combining it with word34, word2,
		// word10, word86, word92, word160, word114 and word26.
		state.word105 = state.word150 ^ state.word105;
		state.word150 = state.word105 & state.word160;
		state.word150 &= ~state.word2;
		state.word151 = state.word160 ^ state.word105;
		state.word151 = state.word2 | state.word151;
		state.word126 = state.word105 & state.word34;
		state.word126 = state.word33 ^ state.word126;
		state.word33 = state.word126 & ~state.word2;
		state.word13 = state.word105 & state.word114;
		state.word13 = state.word2 | state.word13;
		state.word72 = state.word105 & ~state.word92;
		state.word72 = state.word86 ^ state.word72;
		state.word112 = state.word72 ^ state.word112;
		state.word112 &= ~state.word10;
		state.word112 = state.word150 ^ state.word112;
		state.word150 = state.word105 & ~state.word34;
		state.word150 = state.word86 ^ state.word150;
		state.word13 = state.word150 ^ state.word13;
		// (word105 & word34) ^ word34 equals word34 & ~word105. Example: word105 = 1010, word34 =
		// 1100 gives 1000 ^ 1100 = 0100.
		state.word150 = state.word105 & state.word34;
		state.word150 = state.word34 ^ state.word150;
		state.word150 = state.word2 | state.word150;
		state.word162 = state.word105 & state.word162;
		state.word151 = state.word162 ^ state.word151;
		state.word151 |= state.word10;
		state.word162 = state.word105 & state.word34;
		state.word162 = state.word160 ^ state.word162;
		state.word162 &= ~state.word2;
		state.word162 = state.word126 ^ state.word162;
		state.word162 &= ~state.word10;
		state.word162 = state.word13 ^ state.word162;
		state.word13 = state.word2 | state.word105;
		state.word13 = state.word10 & state.word13;
		state.word126 = state.word105 & ~state.word86;
		state.word126 = state.word34 ^ state.word126;
		state.word153 = state.word2 | state.word126;
		state.word80 = state.word105 & ~state.word34;
		state.word80 = state.word2 | state.word80;
		state.word80 = state.word126 ^ state.word80;
		state.word92 = state.word105 & ~state.word92;
		state.word92 = state.word160 ^ state.word92;
		state.word126 = state.word105 & state.word160;
		state.word126 = state.word26 ^ state.word126;
		state.word126 = state.word2 | state.word126;
		state.word126 = state.word72 ^ state.word126;
		state.word101 = state.word126 ^ state.word101;
		state.word126 = state.word105 & ~state.word26;
		state.word126 = state.word86 ^ state.word126;
		state.word150 = state.word126 ^ state.word150;
		state.word13 = state.word150 ^ state.word13;
		state.word150 = state.word10 | state.word150;
		state.word150 = state.word80 ^ state.word150;
		state.word33 = state.word126 ^ state.word33;
		state.word33 |= state.word10;
		state.word33 = state.word92 ^ state.word33;
		state.word92 = state.word105 & ~state.word160;
		state.word92 = state.word34 ^ state.word92;
		state.word92 &= ~state.word2;
		state.word151 = state.word92 ^ state.word151;
		state.word114 = state.word105 & state.word114;
		state.word114 = state.word160 ^ state.word114;
		state.word153 = state.word114 ^ state.word153;
		state.word164 = state.word153 ^ state.word164;
		// word58 is read several times above but first written here, from word88 and its own value
		// from the start of the call. The result goes into word35, which drives the block below.
		state.word58 = state.word88 & ~state.word58;
		state.word58 = state.word129 ^ state.word58;
		state.word35 ^= state.word58;
		state.word161 = state.word35 | state.word161;
		state.word161 = state.word133 ^ state.word161;
		state.word161 &= state.word43;
		state.word65 &= ~state.word35;
		state.word65 = state.word108 ^ state.word65;
		state.word75 = state.word35 | state.word75;
		state.word75 = state.word97 ^ state.word75;
		state.word97 = state.word19 & ~state.word35;
		state.word108 = state.word19 & ~state.word97;
		state.word133 = state.word3 | state.word108;
		state.word58 = state.word27 | state.word108;
		state.word108 = state.word27 | state.word108;
		state.word108 = state.word57 & state.word108;
		state.word129 = state.word97 & ~state.word27;
		state.word129 = state.word97 ^ state.word129;
		state.word129 = state.word57 & state.word129;
		state.word157 &= ~state.word35;
		state.word157 = state.word152 ^ state.word157;
		state.word161 = state.word157 ^ state.word161;
		// word6 takes in word161, then word161 = (word6 | word122) ^ word122, which equals word6 &
		// ~word122. Example: 1100 and 1010 give 1110 ^ 1010 = 0100.
		state.word6 = state.word161 ^ state.word6;
		state.word161 = state.word6 | state.word122;
		state.word161 = state.word122 ^ state.word161;
		// word157 and word161 both become word161 & word60, read before word161 is changed again.
		state.word157 = state.word161 & state.word60;
		state.word161 = state.word161 & state.word60;
		state.word152 = state.word60 & ~state.word6;
		state.word152 = state.word52 & ~state.word152;
		state.word88 = state.word6 | state.word122;
		state.word153 = state.word88 & ~state.word60;
		state.word88 = state.word60 | state.word88;
		state.word114 = state.word35 ^ state.word27;
		state.word114 = state.word57 & state.word114;
		state.word160 = state.word35 & ~state.word27;
		state.word160 = state.word19 ^ state.word160;
		state.word160 = state.word57 & ~state.word160;
		state.word160 = state.word19 ^ state.word160;
		state.word160 = state.word3 | state.word160;
		state.word160 = state.word129 ^ state.word160;
		state.word160 &= ~state.word11;
		state.word130 = state.word35 | state.word130;
		state.word130 = state.word59 ^ state.word130;
		state.word130 = state.word43 & ~state.word130;
		state.word130 = state.word65 ^ state.word130;
		// word135 takes in word130 and is then used to clear bits of, or OR into, word151,
		// word101, word2, word112, word33 and word125 before the final updates of word39, word45
		// and word134.
		state.word135 = state.word130 ^ state.word135;
		state.word151 &= ~state.word135;
		state.word151 = state.word13 ^ state.word151;
		state.word39 = state.word151 ^ state.word39;
		state.word101 &= ~state.word135;
		state.word101 = state.word164 ^ state.word101;
		state.word45 = state.word101 ^ state.word45;
		state.word101 = state.word2 & ~state.word135;
		state.word112 = state.word135 | state.word112;
		state.word112 = state.word162 ^ state.word112;
		state.word134 = state.word112 ^ state.word134;
		state.word33 = state.word135 | state.word33;
		state.word33 = state.word150 ^ state.word33;
		state.word33 = state.word33 ^ state.word43;
		state.word125 &= ~state.word135;
		state.word76 = state.word35 | state.word76;
		state.word76 = state.word107 ^ state.word76;
		state.word76 &= state.word43;
		state.word107 = state.word35 ^ state.word19;
		// word159 takes in word35 ^ word19. word150 must read word159 ^ word57 before word159 is
		// replaced by word57 | word159.
		state.word159 ^= state.word107;
		state.word150 = state.word159 ^ state.word57;
		state.word159 = state.word57 | state.word159;
		state.word112 = state.word35 & ~state.word19;
		state.word162 = state.word112 ^ state.word27;
		state.word162 = state.word162 ^ state.word57;
		state.word93 ^= state.word112;
		state.word108 ^= state.word93;
		state.word108 &= ~state.word3;
		state.word164 = state.word112 & ~state.word27;
		state.word151 = state.word112 & ~state.word27;
		state.word151 = state.word97 ^ state.word151;
		// word58 first takes in word112, then serves as the mask for word13 before it is itself
		// narrowed to word57 & word58.
		state.word58 ^= state.word112;
		state.word13 = state.word57 & ~state.word58;
		state.word13 = state.word151 ^ state.word13;
		state.word108 = state.word13 ^ state.word108;
		state.word58 = state.word57 & state.word58;
		// word35 & ~word27 is computed twice because the first copy is XORed with word97 into
		// word114 and then overwritten before word13 is needed again.
		state.word13 = state.word35 & ~state.word27;
		state.word13 = state.word97 ^ state.word13;
		state.word114 ^= state.word13;
		state.word114 &= ~state.word3;
		state.word13 = state.word35 & ~state.word27;
		state.word13 = state.word57 & ~state.word13;
		state.word151 = state.word27 | state.word35;
		state.word151 = state.word97 ^ state.word151;
		// This is the last assignment. Nothing is returned, so the only outputs of the call are
		// the field values left in state.
		state.word130 = state.word151 | state.word57;
	}
}

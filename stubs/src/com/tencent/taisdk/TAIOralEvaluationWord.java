// Stand-in for parts of Tencent's oral-evaluation SDK (TAISDK / TIW logger), which no registry serves.
package com.tencent.taisdk;

/**
 * One word of an oral-evaluation result (the "Words" list of {@link TAIOralEvaluationSentenceInfo}).
 * The program reads none of its fields, so none are kept.
 */
public class TAIOralEvaluationWord {
}

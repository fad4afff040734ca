// Stand-in for Tencent's oral-evaluation SDK (TAISDK), which no registry serves: an evaluation result.
package com.tencent.taisdk;

import java.util.List;

/** The evaluation of one recording: a score for each sentence and overall, and the recording's file. */
public class TAIOralEvaluationRet {
    public List<TAIOralEvaluationSentenceInfo> sentenceInfoSet;
    public double suggestedScore;
    public String audioPath;
}

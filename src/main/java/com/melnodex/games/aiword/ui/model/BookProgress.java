package com.melnodex.games.aiword.ui.model;

/**
 * 绘本当前前进到的步骤
 */
public enum BookProgress {
    /**
     * Declaration order is the order of steps a book goes through.
     */
    READ,       // 阅读
    LEARN,      // 学习
    FIND,       // 找一找
    RECORD;     // 录音
}

/*
 * Tracks the chosen child record. Its time value serves as the id kept in preferences, and the
 * record is read through the database user helper and cached in static fields. Getters read the
 * cached record and return a fallback when there is none. Setters change the cached object in
 * memory only, and callers such as ChildGradePopup.saveChild store it. saveChosenId writes the id
 * and then forces a reload, while ensureChild inserts a blank record when none exists.
 */
package com.melnodex.child.story.ui.util.child;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import history.PlayHistory;

import java.util.Random;

public class ChildManager {
    private static final String CHOSEN_CHILD_KEY = "KEY_CHOOSED_CHILD";

    /**
     * Separates "not read yet" from "read and found nothing", so a missing child is not queried
     * again on every getter call.
     */
    private static boolean loaded = false;
    private static PlayHistory cachedChild;

    private static void migrateOldSettings(){
        boolean has = (boolean)PrefUtils.getBoolean("migrate_child", false);
        if (has){
            return;
        }
        PrefUtils.putBoolean("migrate_child", true);
        int oldSex = (int)PrefUtils.getInt("global_sex", -1);
        //没有旧的性别设置时不迁移
        if (oldSex < 0){
            return;
        }

        PlayHistory child = new PlayHistory();
        child.setTime(System.currentTimeMillis()/1000);
        child.setCover(new Random().nextInt(5));
        child.setIndex(oldSex);

        int oldGrade = (int)PrefUtils.getInt("global_grade", -1);
        int oldYear = (int)PrefUtils.getInt("SP_BIRTHDAY_YEAR", -1);
        int oldMonth = (int)PrefUtils.getInt("SP_BIRTHDAY_MONTH", -1);

        if (oldYear != -1 && oldMonth != -1){
            int year = (int)PrefUtils.getInt("SP_BIRTHDAY_YEAR", 2016);
            int month = (int)PrefUtils.getInt("SP_BIRTHDAY_MONTH", 6);
            child.setScore(year);
            child.setLevel(month);
            child.setType(oldGrade);
        } else {
            child.setType(oldGrade);
        }
        DatabaseManager.getInstance().getUserHelper().insertChild(child);
        saveChosenId(child.getTime());
    }

    /**
     * refresh=true always queries again. Otherwise the database is read only on the first call.
     */
    private static PlayHistory loadChild(boolean refresh){
        if (refresh || !loaded){
            cachedChild = DatabaseManager.getInstance().getUserHelper().getCurrentChild();
            loaded = true;
        }
        return cachedChild;
    }


    public static int getAgeGroup() {
        PlayHistory child = getCurrent();
        if (child != null) {
            return child.getAgeGroup();
        }
        return -1;
    }

    public static int getGradeOr(int dft) {
        PlayHistory child = getCurrent();
        if (child != null) {
            return child.getGrade();
        }
        return dft;
    }

    public static String getName() {
        PlayHistory child = getCurrent();
        if (child != null) {
            return child.getName();
        }
        return "";
    }

    public static int getSex() {
        PlayHistory child = getCurrent();
        if (child != null) {
            return child.getIndex();
        }
        return -1;
    }

    /**
     * A month of 0 counts as unset, and dft is returned.
     */
    public static int getMonthOr(int dft) {
        PlayHistory child = getCurrent();
        if (child != null && child.getMonth() != 0) {
            return child.getMonth();
        } else {
            return dft;
        }
    }

    /**
     * Reloads from the database first. If there is still no child, it inserts a blank one (sex -1,
     * type -2, random cover 0 to 4) whose id is the current time in seconds, and selects it.
     */
    public static void ensureChild(){
        PlayHistory cur = loadChild(true);
        if (null != cur){
            return;
        }
        PlayHistory child = new PlayHistory();
        child.setIndex(-1);
        child.setType(-2);
        child.setTime(System.currentTimeMillis()/1000);
        child.setCover(new Random().nextInt(5));
        DatabaseManager.getInstance().getUserHelper().insertChild(child);
        saveChosenId(child.getTime());
    }

    /**
     * The forced reload makes the next getCurrent return a freshly queried record instead of the
     * old cached one.
     */
    public static void saveChosenId(long chosenId){
        PrefUtils.putLong(CHOSEN_CHILD_KEY, chosenId);
        ensureLoaded();
    }

    /**
     * Writes the type field of the cached record only; nothing reaches the database until that
     * record is saved.
     */
    public static void setAgeGroup(int grade) {
        PlayHistory child = getCurrent();
        if (child != null) {
            child.setType(grade);
        }
    }

    public static void setSex(int sex) {
        PlayHistory child = getCurrent();
        if (child != null) {
            child.setIndex(sex);
        }
    }

    /**
     * 宝宝年龄组显示
     */
    public static String getAgeText() {
        return ageLabel(getAgeGroup());
    }

    /**
     * For example, 3 gives "3-5岁". Any value outside 0 to 5, such as -1, gives "全年龄".
     */
    public static String ageLabel(int grade){
        switch (grade) {
            case 0: return "胎教";
            case 1: return "0-1岁";
            case 2: return "1-3岁";
            case 3: return "3-5岁";
            case 4: return "5-7岁";
            case 5: return "7岁+";
            default:  return "全年龄";
        }
    }

    /**
     * Returns 0 when no id has been stored.
     */
    public static long getChosenId(){
        return (long)PrefUtils.getLong(CHOSEN_CHILD_KEY, 0L);
    }

    public static PlayHistory getCurrent(){
        PlayHistory cur = loadChild(false);
        return cur;
    }

    public static void ensureLoaded(){
        loadChild(true);
    }

}

/*
 * Turns two date-to-count maps, know and read, into OneRecord lists sorted by date with missing
 * days filled in, then answers range and per-date queries on them. parse must run after the maps
 * are set, and until then knowList and readList stay empty, so the queries see no data. getMinDate
 * and getMaxDate give the span covered by both lists, and getKnowCount and getReadCount look up
 * single dates in them.
 */
package com.melnodex.games.aiword.ui.model;

import com.melnodex.games.aiword.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 生长记录
 */
public class GrowRecord extends ApiResult implements Serializable {


    // 原始数据
    public Map<String, Integer> know;
    public Map<String, Integer> read;
    // 解析过的数据
    public List<OneRecord> knowList = new ArrayList<>();
    public List<OneRecord> readList = new ArrayList<>();
    public int time;
    /**
     * 生成一条记录
     */
    private OneRecord getOneRecord(String date, int count) {
        OneRecord o = new OneRecord();
        o.date = date;
        o.value = count;

        return o;
    }

    /**
     * 按日期排序, 并用前一天的值填充中间缺失的日期
     */
    private List<OneRecord> insertDate(Map<String, Integer> map) {
        List<OneRecord> result = new ArrayList<>();
        if(map == null || map.keySet().size() <= 0){
            // 当成空数据来处理(map可能为 {} 等)
            return result;
        }


        // 1. 先给原始数据Map的Key排序
        Set<String> keySet = map.keySet();
        List<String> keyList = new ArrayList<>();
        for (String str : keySet) {
            keyList.add(str);
        }
        // String order matches date order only if the keys are zero-padded with the year first,
        // since compareTo compares character by character.
        Collections.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                // 升序：由前往后日期越来越大
                return s.compareTo(t1);
            }
        });

        // 日期必须从小到大排好序了
        int keyCount = keyList.size();
        // A single key is stored as given, without being parsed or reformatted through DateUtils.
        if(keyCount == 1){
            String key = keyList.get(0);
            OneRecord one = new OneRecord();
            one.date = key;
            one.value = map.get(one.date);
            result.add(one);
        }else{
            List<Date> dateList = new ArrayList<>();
            for(int kk=0; kk<keyList.size(); kk++){
                String key = keyList.get(kk);
                Date date = DateUtils.parseDate(key);
                dateList.add(date);
            }

            Date lastDate = null;
            int lastCount = 0;
            for(int nn = 0; nn<dateList.size(); nn++){
                Date curDate = dateList.get(nn);

                if(lastDate != null){
                    //逐天填充
                    lastDate.setTime(lastDate.getTime() + 1000 * 60 * 60 * 24);
                    // temp is the same Date object as lastDate, the previous element of dateList,
                    // and advancing it does no harm because that element was already written out.
                    Date temp = lastDate;
                    // For example, a count of 3 on day D and 5 on day D+3 gives D:3, D+1:3, D+2:3
                    // and D+3:5, while two adjacent days add nothing here.
                    while (temp.before(curDate)){
                        result.add(getOneRecord(DateUtils.formatDate(temp), lastCount));
                        temp.setTime(temp.getTime() + 1000 * 60 * 60 * 24);
                    }
                }
                // These dates are reformatted by DateUtils.formatDate, so the lookup methods must
                // be given strings in that same format.
                result.add(getOneRecord(DateUtils.formatDate(curDate), map.get(keyList.get(nn))));
                lastCount = map.get(keyList.get(nn));
                lastDate = curDate;
            }
        }

        return result;
    }



    public void parse(){
        knowList = insertDate(know);
        readList = insertDate(read);
    }


    /**
     * get 最长的记录的最大date
     */
    public long getMaxDate() {
        long knowMax = 0;

        if (knowList.size() > 0) {
            // The last entry is the latest date, since insertDate sorts each list in ascending
            // order.
            OneRecord temp = knowList.get(knowList.size() - 1);
            Date date = DateUtils.parseDate(temp.date);
            knowMax= date.getTime();
            if (knowMax < 0) {
                knowMax = 0;
            }
        }

        long readMax = knowMax;
        if (readList.size() > 0) {
            OneRecord temp = readList.get(readList.size() - 1);
            Date date = DateUtils.parseDate(temp.date);
            readMax = date.getTime();
            // Keeps the larger of the two latest dates; for example, know ending at 100 ms and
            // read ending at 80 ms gives 100.
            if (readMax < knowMax) {
                readMax = knowMax;
            }
        }

        // Zero means both lists are empty or end at or before the epoch, so the current time is
        // returned instead.
        if (readMax == 0) readMax = new Date().getTime();
        return readMax;
    }
    public long getMinDate() {
        // Starts at the current time, so empty lists give now, and any first date later than now
        // is ignored.
        long minDate = new Date().getTime();

        if(knowList.size() > 0) {
            Date date = DateUtils.parseDate(knowList.get(0).date);
            long currentDate = date.getTime();
            if(currentDate < minDate){
                minDate = currentDate;
            }
        }

        if(readList.size() > 0) {
            Date date = DateUtils.parseDate(readList.get(0).date);
            long currentDate = date.getTime();
            if(currentDate < minDate){
                minDate = currentDate;
            }
        }

        // When the longer list has just one record, the start moves a day earlier; a lone record
        // on day D gives a range from one day before D to D.
        if (getMaxCount() == 1) minDate -= 1000 * 60 * 60 * 24;
        return minDate;
    }
    /**
     * 得到两组记录中较多的记录条数
     */
    public int getMaxCount() {
        if (knowList.size() > readList.size()) {
            return knowList.size();
        } else {
            return readList.size();
        }
    }

    public int getKnowCount(String date) {
        if (knowList != null) {
            for (int i = 0; i < knowList.size(); i++) {
                // Uses an exact string match and returns the first hit, while an absent date or a
                // null list gives 0.
                if (knowList.get(i).date.equals(date)) {
                    return knowList.get(i).value;
                }
            }
        }
        return 0;
    }

    public int getReadCount(String date) {
        if (readList != null) {
            for (int i = 0; i < readList.size(); i++) {
                if (readList.get(i).date.equals(date)) {
                    return readList.get(i).value;
                }
            }
        }
        return 0;
    }


}

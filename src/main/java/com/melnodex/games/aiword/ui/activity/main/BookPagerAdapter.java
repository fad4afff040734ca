/*
 * Builds one BookListFragment per page from a type id array. The array must hold at least four
 * ids, because getCount is fixed at 4 and a shorter array makes getItem throw.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class BookPagerAdapter extends FragmentPagerAdapter {
  private String[] bookTypeIds;

  public BookPagerAdapter(@NonNull FragmentManager fm, String[] bookTypeIds) {
    super(fm);
    this.bookTypeIds = bookTypeIds;
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    Fragment fragment = BookListFragment.newInstance();
    Bundle args = new Bundle();
    // Only the first page gets is_delay false.
    args.putBoolean("is_delay", position != 0);
    args.putString("book_type_id_key", bookTypeIds[position]);
    args.putBoolean("for_main", true);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getCount() {
    return 4;
  }
}

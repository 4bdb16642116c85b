/*
 * Supplies opponent cards to the swipe stack as a BaseAdapter over a list of users. getView reuses
 * the holder stored in a recycled view's tag and rebinds it to the user at that position, so each
 * card shows the user's avatar, title, team, clan and the challenge price. Card buttons report
 * through a weakly held SwipeListener: the action button passes the user to challenge, while
 * cancel and next pass no data. setPrice must come before setUsers, because the price is written
 * only when a card view is first inflated.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChallengeSwipeAdapter extends BaseAdapter {

  /**
   * Held weakly, so each button handler checks get() for null before calling it.
   */
  private WeakReference<SwipeListener> listenerRef;
  private List<User> users;
  /**
   * Zero until setPrice is called. It is read only in ViewHolder's constructor.
   */
  private int price;

  interface SwipeListener {
    void onChallengeUser(User user);
    void onCancelChallenge();
    void onNext();
  }

  ChallengeSwipeAdapter(SwipeListener listener) {
    this.listenerRef = new WeakReference<>(listener);
  }

  void setPrice(int price) {
    this.price = price;
  }

  void setUsers(List<User> users) {
    this.users = users;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // Returns zero before setUsers is called, so the stack stays empty until users arrive.
    return users == null ? 0 : users.size();
  }

  @Override
  public Object getItem(int position) {
    // Unlike getCount, this assumes setUsers has already run. Callers cast the result back to
    // User.
    return users.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The user's id serves as the item id.
    return users.get(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Context context = parent.getContext();
    ViewHolder viewHolder;
    // A new view gets a holder stored in its tag, while a recycled view already carries one. The
    // tag is the only link from a view to its holder.
    if (convertView == null) {
      convertView = LayoutInflater.from(context)
          .inflate(R.layout.item_challenge_card, parent, false);
      viewHolder =  new ViewHolder(convertView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    viewHolder.bind(context, (User) getItem(position));

    return convertView;
  }

  class ViewHolder {

    @BindView(R.id.challenge_card_title) TextView cardTitle;
    @BindView(R.id.challenge_card_image) UserAvatarView image;
    @BindView(R.id.challenge_card_team_photo) ImageView teamImage;
    @BindView(R.id.challenge_card_title_name) TextView titleName;
    @BindView(R.id.challenge_card_user_name) TextView username;
    @BindView(R.id.challenge_card_team_name) TextView team;
    @BindView(R.id.challenge_card_clan) TextView clan;
    @BindView(R.id.challenge_card_price) TextView priceView;
    @BindView(R.id.challenge_card_action) View actionButton;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);

      // The price is written once per inflated view. A reused card keeps the price that was
      // current when it was first created.
      priceView.setText(String.valueOf(price));
    }

    void bind(Context context, final User user) {
      // The card title is a formatted string that takes the username as its argument.
      cardTitle.setText(context.getString(R.string.challenge_card_title, user.getUsername()));

      image.setUser(user);
      username.setText(user.getUsername());
      if (user.getUserTitle() != null) {
        titleName.setText(user.getUserTitle().getName());
        // Uses the same level bands as the history rows: above 10 is gold, 6 to 10 is silver, and
        // anything lower is bronze.
        if (user.getUserTitle().getLevel() > 10) {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_gold));
        } else if (user.getUserTitle().getLevel() > 5) {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_silver));
        } else {
          titleName.setTextColor(ContextCompat.getColor(context, R.color.title_bronze));
        }
      } else {
        // An empty string clears any title left over from the previous user of a recycled view.
        titleName.setText("");
      }

      if (user.getFavouriteTeam() != null && user.getFavouriteTeam().getName() != null) {
        team.setText(user.getFavouriteTeam().getName());
        team.setVisibility(View.VISIBLE);
      } else {
        team.setVisibility(View.GONE);
      }
      GlideApp.with(context)
          .load(user.getFavoriteTeamImage())
          .placeholder(R.drawable.t_shirt)
          .into(teamImage);

      if (user.getClan() != null && user.getClan().getName() != null) {
        clan.setText(user.getClan().getName());
        clan.setVisibility(View.VISIBLE);
      } else {
        clan.setVisibility(View.GONE);
      }

      // The listener is replaced on every bind, so a recycled card challenges the user it now
      // shows, captured through the final parameter.
      actionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listenerRef.get() != null)
            listenerRef.get().onChallengeUser(user);
        }
      });
    }

    /**
     * The binding class wires this to the cancel view through a debouncing click listener, and the
     * next view works the same way.
     */
    @OnClick(R.id.challenge_card_cancel)
    void onCancelClick() {
      if (listenerRef.get() != null)
        listenerRef.get().onCancelChallenge();
    }

    @OnClick(R.id.challenge_card_next)
    void onNextClick() {
      if (listenerRef.get() != null)
        listenerRef.get().onNext();
    }
  }
}

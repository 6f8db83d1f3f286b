/*
 * Configures the Durak flavour of the client application. When the process starts, onCreate fills
 * a new ResourceRegistry with league and social icons, rate-app smiles, chat smiles and sound
 * effects under group and name keys. It then publishes that registry to the field that
 * getResourceRegistry returns, writes table backgrounds into the shared GameResources map and
 * creates the service holder. The remaining overrides answer the base application's questions with
 * fixed values or by mapping generic dialog classes to Durak subclasses. Other code, such as the
 * push service, looks resources up by the same group and name strings, so a key renamed here must
 * be renamed at every lookup.
 */
package com.renlano.client.android.app;

import com.csogames.client.android.app.durak.R;
import com.renlano.client.android.app.activities.CareerNewLevelReceivedDialog;
import com.renlano.client.android.app.activities.CareerNewTournamentUnlockedDialog;
import com.renlano.client.android.app.activities.CareerTournamentCupReceivedDialog;
import com.renlano.client.android.app.activities.LeagueCompetitionResultDialog;
import com.renlano.client.android.app.activities.PendingInvitationDialogFragment;
import com.renlano.client.android.app.activities.PlayingFriendsBonusDialog;
import com.renlano.client.android.app.activities.TournamentResultDialog;
import com.renlano.client.android.app.fragments.DurakCareerNewLevelReceivedDialog;
import com.renlano.client.android.app.fragments.DurakCareerNewTournamentUnlockedDialog;
import com.renlano.client.android.app.fragments.DurakCareerTournamentCupReceivedDialog;
import com.renlano.client.android.app.fragments.DurakLeagueCompetitionResultDialog;
import com.renlano.client.android.app.fragments.DurakPendingInvitationDialogFragment;
import com.renlano.client.android.app.fragments.DurakPlayingFriendsBonusDialog;
import com.renlano.client.android.app.fragments.DurakTournamentResultsDialogFragment;
import com.renlano.client.android.app.fragments.DurakWelcomeDialog;
import com.renlano.client.android.app.fragments.RateAppAfterWinDialog;
import com.renlano.client.android.app.fragments.WelcomeDialog;
import com.renlano.client.android.fragments.RateAppDialog;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.GameResources;
import unnamed.ResourceRegistry;
import unnamed.ServiceHolder;

public class DurakApplication extends BaseApplication {

    /**
     * Holds sounds, smiles and social icons as well as league icons. It stays null until onCreate
     * has finished registering everything, and getResourceRegistry returns it.
     */
    public ResourceRegistry resourceRegistry;

    // Replaces the generic dialogs with their Durak-specific versions
    @Override
    public final Class resolveDialogClass(Class dialogClass) {
        // Each check compares by Class equality, so only the exact generic class is swapped; a
        // subclass of one of these dialogs, or any class not listed, falls through and is returned
        // unchanged.
        if (PendingInvitationDialogFragment.class.equals(dialogClass)) {
            return DurakPendingInvitationDialogFragment.class;
        }
        if (TournamentResultDialog.class.equals(dialogClass)) {
            return DurakTournamentResultsDialogFragment.class;
        }
        if (CareerNewLevelReceivedDialog.class.equals(dialogClass)) {
            return DurakCareerNewLevelReceivedDialog.class;
        }
        if (CareerNewTournamentUnlockedDialog.class.equals(dialogClass)) {
            return DurakCareerNewTournamentUnlockedDialog.class;
        }
        if (CareerTournamentCupReceivedDialog.class.equals(dialogClass)) {
            return DurakCareerTournamentCupReceivedDialog.class;
        }
        if (LeagueCompetitionResultDialog.class.equals(dialogClass)) {
            return DurakLeagueCompetitionResultDialog.class;
        }
        // Unlike the other swaps, this target is not named as the Durak version of its source: a
        // request for RateAppDialog yields RateAppAfterWinDialog.
        if (RateAppDialog.class.equals(dialogClass)) {
            return RateAppAfterWinDialog.class;
        }
        if (PlayingFriendsBonusDialog.class.equals(dialogClass)) {
            return DurakPlayingFriendsBonusDialog.class;
        }
        // A null argument matches nothing above, since equals on a Class returns false for null,
        // so it comes back from here as null.
        return WelcomeDialog.class.equals(dialogClass) ? DurakWelcomeDialog.class : dialogClass;
    }

    @Override
    public final int getLoginProgressTheme() {
        // The theme comes from this app's own R, so the base class's login progress screen is
        // styled from the Durak resources.
        return R.style.Theme_Durak_LoginProgress;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        ResourceRegistry resourceRegistry = new ResourceRegistry(14);
        // Both maps are assigned before the first register call, and resourceLists is also kept in
        // a local so that a whole list can be put into it directly further down.
        resourceRegistry.resourceGroups = new HashMap<>();
        HashMap resourceLists = new HashMap<>();
        resourceRegistry.resourceLists = resourceLists;
        // Each entry is resource id, group, name; league icons are keyed by the lowercase metal or
        // gem name, so group league_icons with name gold resolves to ic_league_gold.
        resourceRegistry.register(R.drawable.ic_league_bronze, "league_icons", "bronze");
        resourceRegistry.register(R.drawable.ic_league_copper, "league_icons", "copper");
        resourceRegistry.register(R.drawable.ic_league_diamond, "league_icons", "diamond");
        resourceRegistry.register(R.drawable.ic_league_emerald, "league_icons", "emerald");
        resourceRegistry.register(R.drawable.ic_league_gold, "league_icons", "gold");
        resourceRegistry.register(R.drawable.ic_league_pearl, "league_icons", "pearl");
        resourceRegistry.register(R.drawable.ic_league_platinum, "league_icons", "platinum");
        resourceRegistry.register(R.drawable.ic_league_ruby, "league_icons", "ruby");
        resourceRegistry.register(R.drawable.ic_league_sapphire, "league_icons", "sapphire");
        resourceRegistry.register(R.drawable.ic_league_silver, "league_icons", "silver");

        // Social icons use the network constants from AppConstants as their names, so a lookup
        // must pass the same constant rather than a literal.
        resourceRegistry.register(R.drawable.btn_vk_login_small_normal, "social_icons", AppConstants.SOCIAL_NETWORK_VK);
        resourceRegistry.register(R.drawable.btn_ok_login_small_normal, "social_icons", AppConstants.SOCIAL_NETWORK_OK);
        resourceRegistry.register(R.drawable.btn_fb_login_small_normal, "social_icons", AppConstants.SOCIAL_NETWORK_FB);
        resourceRegistry.register(R.drawable.btn_gp_login_small_normal, "social_icons", AppConstants.SOCIAL_NETWORK_GP);
        resourceRegistry.register(R.drawable.btn_google_games_normal, "social_icons", AppConstants.SOCIAL_NETWORK_GOOGLE_GAMES);

        // The five rate-app smiles are named by star count from 1 to 5, so a rating of 3 maps to
        // RATE_APP_EMOTION_3_STARS and rate_app_smile_3_stars.
        resourceRegistry.register(R.drawable.rate_app_smile_1_stars, "RATE_APP_EMOTIONS", "RATE_APP_EMOTION_1_STARS");
        resourceRegistry.register(R.drawable.rate_app_smile_2_stars, "RATE_APP_EMOTIONS", "RATE_APP_EMOTION_2_STARS");
        resourceRegistry.register(R.drawable.rate_app_smile_3_stars, "RATE_APP_EMOTIONS", "RATE_APP_EMOTION_3_STARS");
        resourceRegistry.register(R.drawable.rate_app_smile_4_stars, "RATE_APP_EMOTIONS", "RATE_APP_EMOTION_4_STARS");
        resourceRegistry.register(R.drawable.rate_app_smile_5_stars, "RATE_APP_EMOTIONS", "RATE_APP_EMOTION_5_STARS");
        // Every sound lives in the snd group; push_message is the key FcmService reads when it
        // gives a push notification its custom sound.
        resourceRegistry.register(R.raw.snd_push_notification, "snd", "push_message");
        resourceRegistry.register(R.raw.snd_bonus, "snd", "take_coins");
        resourceRegistry.register(R.raw.snd_coin_gift, "snd", "send_coins");
        resourceRegistry.register(R.raw.snd_game_search, "snd", "tournament_registration_progress");
        resourceRegistry.register(R.raw.snd_new_level,"snd", "career_new_level_received");
        resourceRegistry.register(R.raw.snd_new_city,"snd", "career_new_tournament_unlocked");
        // One raw file can serve several keys: snd_next_round backs the cup, league result, season
        // result and friends bonus events here, and the mini-game win further down, so replacing
        // that file changes all of them.
        resourceRegistry.register(R.raw.snd_next_round,"snd", "career_cup_received");
        resourceRegistry.register(R.raw.snd_next_round,"snd", "league_competition_result");
        resourceRegistry.register(R.raw.snd_next_round,"snd", "career_tournament_season_competition_result");
        resourceRegistry.register(R.raw.snd_next_round,"snd", "playing_friends_bonus");
        resourceRegistry.register(R.raw.snd_music_theme, "snd", "music_theme_1");
        resourceRegistry.register(R.raw.snd_win_event,"snd", "mega_bonus_win");
        // snd_friends is shared in the same way, by this key and by the mega bonus open and
        // special offer keys below.
        resourceRegistry.register(R.raw.snd_friends,"snd", "snd_mega_bonus_simple_item_ready");
        resourceRegistry.register(R.raw.snd_invite,"snd", "snd_mega_bonus_mega_bonus_item_ready");
        resourceRegistry.register(R.raw.snd_friends,"snd", "mega_bonus_open_mega_bonus");
        resourceRegistry.register(R.raw.snd_bonus_wheel,"snd", "snd_mega_bonus_wheel");
        resourceRegistry.register(R.raw.snd_bonus_wheel_end,"snd", "snd_mega_bonus_wheel_end");
        resourceRegistry.register(R.raw.snd_typing,"snd", "snd_typing");
        resourceRegistry.register(R.raw.snd_friends,"snd", "snd_special_offer_received");
        // Chat smiles are keyed by the same word as their drawable, so group smiles with name wink
        // gives R.drawable.wink.
        resourceRegistry.register(R.drawable.hello, "smiles", "hello");
        resourceRegistry.register(R.drawable.whistle, "smiles", "whistle");
        resourceRegistry.register(R.drawable.time, "smiles", "time");
        resourceRegistry.register(R.drawable.love, "smiles", "love");
        resourceRegistry.register(R.drawable.doubt, "smiles", "doubt");
        resourceRegistry.register(R.drawable.look_at_you, "smiles", "look_at_you");
        resourceRegistry.register(R.drawable.sad, "smiles", "sad");
        resourceRegistry.register(R.drawable.dance, "smiles", "dance");
        resourceRegistry.register(R.drawable.fig, "smiles", "fig");
        resourceRegistry.register(R.drawable.laugh, "smiles", "laugh");
        resourceRegistry.register(R.drawable.cards, "smiles", "cards");
        resourceRegistry.register(R.drawable.facepalm, "smiles", "facepalm");
        resourceRegistry.register(R.drawable.cool, "smiles", "cool");
        resourceRegistry.register(R.drawable.beer, "smiles", "beer");
        resourceRegistry.register(R.drawable.mad, "smiles", "mad");
        resourceRegistry.register(R.drawable.ace, "smiles", "ace");
        resourceRegistry.register(R.drawable.help, "smiles", "help");
        resourceRegistry.register(R.drawable.rose, "smiles", "rose");
        resourceRegistry.register(R.drawable.shy, "smiles", "shy");
        resourceRegistry.register(R.drawable.sixes, "smiles", "sixes");
        resourceRegistry.register(R.drawable.surprized, "smiles", "surprized");
        resourceRegistry.register(R.drawable.tongue, "smiles", "tongue");
        resourceRegistry.register(R.drawable.wall, "smiles", "wall");
        resourceRegistry.register(R.drawable.wink, "smiles", "wink");
        resourceRegistry.register(R.drawable.yes, "smiles", "yes");
        // This is the one entry in this method that bypasses register: a ready-made card list from
        // GameResources goes straight into the resourceLists map under MINI_GAMES_BLACKJACK_CARDS.
        resourceLists.put("MINI_GAMES_BLACKJACK_CARDS", GameResources.CARDS_MINI_GAMES);
        resourceRegistry.register(R.raw.snd_roll_dices, "snd", "snd_mini_games_roll_dices");
        resourceRegistry.register(R.raw.snd_card_taken_from_desk, "snd", "snd_mini_games_deal_card");
        resourceRegistry.register(R.raw.snd_card_defend, "snd", "snd_mini_games_open_card");
        resourceRegistry.register(R.raw.snd_next_round, "snd", "snd_mini_games_win");
        resourceRegistry.register(R.raw.snd_loose_game, "snd", "snd_mini_games_loose");
        resourceRegistry.register(R.raw.snd_my_move, "snd", "snd_mini_games_draw");
        // Published only after every registration, so getResourceRegistry never returns a partly
        // filled registry once onCreate has finished.
        this.resourceRegistry = resourceRegistry;

        // Table backgrounds and the service holder are set up after the registry is published, and
        // serviceHolder is assigned only after super.onCreate has returned.
        setupTablesBackgrounds();
        serviceHolder = new ServiceHolder(11);
    }

    private void setupTablesBackgrounds() {
        // Writes into the static map held by GameResources, so these entries are visible to every
        // reader of that map, and put replaces any value already stored under the same city key.
        Map<String, Integer> tablesBackgrounds = GameResources.tableBackgrounds;
        // Keys are lowercase city names without spaces, such as lasvegas and newyork, and a lookup
        // must use exactly this spelling.
        tablesBackgrounds.put("volgograd", R.drawable.table_volgograd_bg);
        tablesBackgrounds.put("samara", R.drawable.table_samara_bg);
        tablesBackgrounds.put("kazan", R.drawable.table_kazan_bg);
        tablesBackgrounds.put("sochi", R.drawable.table_sochi_bg);
        tablesBackgrounds.put("moscow", R.drawable.table_moscow_bg);
        tablesBackgrounds.put("lasvegas", R.drawable.table_las_vegas_bg);
        tablesBackgrounds.put("newyork", R.drawable.table_new_york_bg);
        tablesBackgrounds.put("sidney", R.drawable.table_sidney_bg);
    }

    @Override
    public final boolean shouldShowAvatarMotivationDialog() {
        return false;
    }

    @Override
    public final ResourceRegistry getResourceRegistry() {
        // FcmService calls getResourceId on this result without a null check, so it must not be
        // reached before onCreate has published the registry.
        return resourceRegistry;
    }

    @Override
    public final int getOrientationMode() {
        return 2;
    }

}

package com.dranevex.qxh.activity.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranevex.qxh.R;
import com.dranevex.qxh.activity.BaseActivity;
import com.dranevex.qxh.adapter.BankTypeAdapter;
import com.dranevex.qxh.api.DialogResponseListener;
import com.dranevex.qxh.api.RepaymentApi;
import com.dranevex.qxh.bean.BankCard;
import com.dranevex.qxh.dialog.LoadingDialog;
import com.dranevex.qxh.util.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the card type and then the bank. Opened for result (request 26) by the
 * credit and debit card forms; returns RESULT_OK with the chosen "bank_card" (bank_id, bank_name,
 * card_type, card_type_str). The caller copies the card number itself.
 */
public class ChooseBankTypeActivity extends BaseActivity {

    private ListView lv_card_type;
    private ListView lv_card_group;
    private BankTypeAdapter typeAdapter;
    private BankTypeAdapter groupAdapter;
    /** Every bank and card type the server supports. */
    private List<BankCard> allCards = new ArrayList<BankCard>();
    /** Distinct card_type values in the order they first appear, one per row of lv_card_type. */
    private List<Integer> cardTypes = new ArrayList<Integer>();
    /** Banks shown in lv_card_group, for the chosen card type. */
    private List<BankCard> groupCards = new ArrayList<BankCard>();

    private void initViews() {
        lv_card_type = (ListView) findViewById(R.id.lv_card_type);
        typeAdapter = new BankTypeAdapter(this);
        lv_card_type.setAdapter(typeAdapter);
        lv_card_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelectedPosition(position);
                showBanks(cardTypes.get(position));
            }
        });

        lv_card_group = (ListView) findViewById(R.id.lv_card_group);
        groupAdapter = new BankTypeAdapter(this);
        lv_card_group.setAdapter(groupAdapter);
        lv_card_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                groupAdapter.setSelectedPosition(position);
                Intent data = new Intent();
                data.putExtra("bank_card", groupCards.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadBanks() {
        LoadingDialog loadingDialog = DialogUtils.showLoadingDialog(this);
        RepaymentApi.getAllBankCards(new DialogResponseListener(this, loadingDialog) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list == null) {
                    return;
                }
                List<BankCard> cards = new Gson().fromJson(list.toString(),
                        new TypeToken<List<BankCard>>() {}.getType());
                showTypes(cards);
            }
        });
    }

    final void showTypes(List<BankCard> cards) {
        allCards = cards;
        cardTypes.clear();
        ArrayList<String> typeNames = new ArrayList<String>();
        for (BankCard card : cards) {
            if (!cardTypes.contains(card.card_type)) {
                cardTypes.add(card.card_type);
                typeNames.add(card.card_type_str);
            }
        }
        typeAdapter.setItems(typeNames);
        if (cardTypes.size() > 0) {
            typeAdapter.setSelectedPosition(0);
            showBanks(cardTypes.get(0));
        }
    }

    final void showBanks(int cardType) {
        groupCards = new ArrayList<BankCard>();
        ArrayList<String> bankNames = new ArrayList<String>();
        for (BankCard card : allCards) {
            if (card.card_type == cardType) {
                groupCards.add(card);
                bankNames.add(card.bank_name);
            }
        }
        groupAdapter.setSelectedPosition(-1);
        groupAdapter.setItems(bankNames);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank_type);
        initViews();
        loadBanks();
    }
}

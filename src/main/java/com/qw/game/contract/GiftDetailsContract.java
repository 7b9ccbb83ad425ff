/*
 * MVP pair for one gift: the presenter loads its details or claims it by id; details arrive typed,
 * while the claim result is an untyped BaseEntity.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.ui.interfaceView.BaseView;

public interface GiftDetailsContract {
    interface Presenter {
        void getGiftDetails(String giftId);

        void receiveGift(String giftId);
    }

    interface View extends BaseView {
        void loadGiftDetails(BaseEntity<GiftEntity> entity);

        void loadResult(BaseEntity entity);
    }
}

/*
 * Shows a non-cancelable PIN-entry dialog whose on-screen keypad is handed to the WisePos pinpad
 * as screen rectangles, while the pinpad's listener reports key presses and results back.
 * Construction inflates the views and reads the PIN type and amount from the intent, and showing
 * the dialog starts input on a background thread. The listener only packs its callbacks into
 * Messages for a Handler on the activity's main looper. handleMessage then masks the digits,
 * relabels the keys, restarts input after a retryable wrong PIN, or reports the final code to
 * PinpadResultListener and dismisses. Local failures are reported the same way, with code -1 and
 * sw1sw2 0.
 */
package com.fenlebex.wpos6.transaction.pinpad

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import com.google.android.material.card.MaterialCardView
import com.fenlebex.wpos6.R
import com.wisepos.smartpos.WisePosException
import com.wisepos.smartpos.WisePosSdk
import com.wisepos.smartpos.pinpad.KeyRegion
import com.wisepos.smartpos.pinpad.PinInputListener
import com.wisepos.smartpos.pinpad.PinOption
import com.wisepos.smartpos.pinpad.Pinpad
import com.wisepos.smartpos.pinpad.PinpadRegion
import com.wisepos.smartpos.transaction.TransProcess

/**
 * Intent extra key for the amount to pay.
 */
const val ARG_TOTAL = "argTotal"

class PinpadDialog(private val activity :Activity,
                   intent: Intent?,
                   private val listener: PinpadResultListener?) : Handler.Callback{
    /**
     * Digit keys indexed 0 to 9; handleMessage relabels them from the pinpad's label string, and
     * getPinpadRegion sends their rectangles in this same order.
     */
    private val tvDigits: Array<TextView?> = arrayOfNulls(10)

    private lateinit var txvAmountToPayWpos: TextView

    private lateinit var keyboard: View
    private lateinit var tvDigitNIP: TextView

    private lateinit var btnCancel: MaterialCardView
    private lateinit var btnClear: View
    private lateinit var tvDelete: View
    private lateinit var tvOk: View

    /**
     * pinOption and pinpadRegion are built once in doStartInputPin and reused by reInputPin, so a
     * retry must follow a first start.
     */
    private var pinOption: PinOption?=null
    private var pinpadRegion: PinpadRegion? = null
    private var pinpad: Pinpad? = null
    private var handler: Handler? =null

    private val transProcess: TransProcess = WisePosSdk.getInstance().transProcess
    /**
     * Taken from the "PinType" extra, default 1, and passed unchanged to every startPinInput call.
     */
    private var pinType = 0
    private val mDialog : Dialog

    init {
        pinpad=  WisePosSdk.getInstance().pinpad
        // The handler is created before initView so that initView's failure path can already post
        // a finish message. Because it is bound to the main looper, handleMessage runs on the UI
        // thread whatever thread the pinpad callbacks arrive on.
        handler = Handler(activity.mainLooper,this)
        mDialog = Dialog(activity, R.style.BaseDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pin, null)
        initView(view)
        // Must follow initView because it writes to txvAmountToPayWpos.
        handleIntent(intent)
        mDialog.setContentView(view)
        mDialog.setCancelable(false)
        mDialog.onAttachedToWindow()
        mDialog.setCanceledOnTouchOutside(false)
        // Input starts only once the dialog is shown, because getPinpadRegion reads each view's
        // on-screen position and size, and these need the views attached to a window.
        mDialog.setOnShowListener { if(mDialog.isShowing){ doStartInputPin() } }
    }

    fun show(){ mDialog.show() }
    fun dismiss(){ if(mDialog.isShowing){ mDialog.dismiss() } }

    private fun initView(view: View) {
        try {
            tvDigits[0] = view.findViewById<View>(R.id.tvKeyboardNumber0) as TextView
            tvDigits[1] = view.findViewById<View>(R.id.tvKeyboardNumber1) as TextView
            tvDigits[2] = view.findViewById<View>(R.id.tvKeyboardNumber2) as TextView
            tvDigits[3] = view.findViewById<View>(R.id.tvKeyboardNumber3) as TextView
            tvDigits[4] = view.findViewById<View>(R.id.tvKeyboardNumber4) as TextView
            tvDigits[5] = view.findViewById<View>(R.id.tvKeyboardNumber5) as TextView
            tvDigits[6] = view.findViewById<View>(R.id.tvKeyboardNumber6) as TextView
            tvDigits[7] = view.findViewById<View>(R.id.tvKeyboardNumber7) as TextView
            tvDigits[8] = view.findViewById<View>(R.id.tvKeyboardNumber8) as TextView
            tvDigits[9] = view.findViewById<View>(R.id.tvKeyboardNumber9) as TextView
            keyboard = view.findViewById<View>(R.id.layout_root) as View
            btnCancel = view.findViewById<View>(R.id.btn_cancel) as MaterialCardView
            btnClear = view.findViewById<View>(R.id.btn_clean) as CardView
            tvDelete = view.findViewById<View>(R.id.btnDeleteNumber) as CardView
            tvOk = view.findViewById<View>(R.id.btn_confirm) as View
            txvAmountToPayWpos = view.findViewById<View>(R.id.txvAmountToPayWpos) as TextView
            tvDigitNIP = view.findViewById<View>(R.id.tvDigitNip) as TextView
        }catch (e:Exception){
            notifyFinish(-1,0)
        }
    }


    /**
     * Builds the rectangles the pinpad uses: the whole keyboard, then the four function keys with
     * tags 3, 4, 1 and 2 for delete, cancel, OK and clear, then the ten digit keys, all tagged 5,
     * in tvDigits order. Every entry in buttonNum must be non-null.
     */
    private fun getPinpadRegion(
        buttonNum: Array<TextView?>,
        buttonKeyboard: View,
        buttonOK: View,
        buttonDel: View,
        buttonCancel: View,
        buttonClear: View
    ): PinpadRegion {
        val pinpadRegion = PinpadRegion()
        val funKeyList: MutableList<KeyRegion> = ArrayList()
        val randKeyRegionList: MutableList<KeyRegion> = ArrayList()

        //键盘范围,左上角端点和右下角端点的坐标
        var keyRegion = KeyRegion(
            getX(buttonKeyboard, "left"),
            getY(buttonKeyboard, "top"),
            getX(buttonKeyboard, "right"),
            getY(buttonKeyboard, "bottom"),
            0
        )
        pinpadRegion.keyboardRegion = keyRegion
        //功能区域
        keyRegion = KeyRegion(
            getX(buttonDel, "left"),
            getY(buttonDel, "top"),
            getX(buttonDel, "right"),
            getY(buttonDel, "bottom"),
            3
        )
        funKeyList.add(keyRegion)
        keyRegion = KeyRegion(
            getX(buttonCancel, "left"),
            getY(buttonCancel, "top"),
            getX(buttonCancel, "right"),
            getY(buttonCancel, "bottom"),
            4
        )
        funKeyList.add(keyRegion)
        keyRegion = KeyRegion(
            getX(buttonOK, "left"),
            getY(buttonOK, "top"),
            getX(buttonOK, "right"),
            getY(buttonOK, "bottom"),
            1
        )
        funKeyList.add(keyRegion)
        keyRegion = KeyRegion(
            getX(buttonClear, "left"),
            getY(buttonClear, "top"),
            getX(buttonClear, "right"),
            getY(buttonClear, "bottom"),
            2
        )
        funKeyList.add(keyRegion)
        pinpadRegion.funcKeyList=funKeyList

        for (i in 0..9) {
            keyRegion = KeyRegion(
                getX(buttonNum[i]!!, "left"),
                getY(buttonNum[i]!!, "top"),
                getX(buttonNum[i]!!, "right"),
                getY(buttonNum[i]!!, "bottom"),
                5
            )
            randKeyRegionList.add(keyRegion)
        }
        pinpadRegion.numKeyList = randKeyRegionList
        return pinpadRegion
    }

    /**
     * Returns the left or right screen edge; loc ends up in screen coordinates because
     * getLocationOnScreen runs last. For a view at x 40 with width 200, "left" gives 40 and
     * "right" gives 240; any other string gives 0.
     */
    private fun getX(view: View, orientation: String): Int {
        val loc = intArrayOf(0, 0)
        view.getLocationInWindow(loc)
        view.getLocationOnScreen(loc)
        val width = view.width
        if ("left" == orientation) {
            return loc[0]
        } else if ("right" == orientation) {
            return loc[0] + width
        }
        return 0
    }

    /**
     * Same as getX on the vertical axis: a view at y 900 with height 120 gives 900 for "top" and
     * 1020 for "bottom".
     */
    private fun getY(view: View, orientation: String): Int {
        val loc = intArrayOf(0, 0)
        view.getLocationInWindow(loc)
        view.getLocationOnScreen(loc)
        val height = view.height
        if ("top" == orientation) {
            return loc[1]
        } else if ("bottom" == orientation) {
            return loc[1] + height
        }
        return 0
    }


    private fun handleIntent(intent: Intent?) {
        // A null intent leaves pinType at 0 and the amount text as laid out.
        if(intent!=null){
            pinType = intent.getIntExtra("PinType",1)
            // A missing amount falls back to -1.0 and displays as $-1.00; 1234.5 displays as
            // $1,234.50, grouped by the default locale.
            val total = intent.getDoubleExtra(ARG_TOTAL,-1.0)
            txvAmountToPayWpos.text = String.format("$%,.2f",total)
        }
    }

    private fun doStartInputPin(){
        // Without a pinpad instance the dialog finishes at once with code -1.
        if(pinpad==null){ notifyFinish(-1,0);return }
        pinOption = PinOption().apply {
            setBeepWhenPressKey(false)
            setOptZeroPinLen(1)
            maxPinLength=12
        }
        pinOption?.isRandomKeyPad=false
        pinpadRegion = getPinpadRegion(this.tvDigits,keyboard,tvOk,tvDelete,btnCancel,btnClear)
        // The SDK call runs on a new thread, off the main thread. A WisePosException is printed
        // and finishes the dialog with code -1.
        Thread {
            try {
                pinpad!!.startPinInput(pinType,pinOption,pinpadRegion, inputListener)
            } catch (e: WisePosException) {
                e.printStackTrace()
                notifyFinish(-1,0)
            } }.start()
    }


    /**
     * Shows one ● per entered digit, so a length of 4 gives ●●●● and 0 clears the field; only the
     * length reaches this class.
     */
    private fun updatePassword(len:Int) {
        val mask = CharArray(len)
        for (i in 0 until len) {
            mask[i] = '\u25CF'
        }
        tvDigitNIP.text = String(mask)
    }

    /**
     * Runs after a retryable wrong PIN. 0x63C1 to 0x63C3 show a toast with 1 to 3 attempts left,
     * and any other value shows none. It then clears the mask and restarts input with the same
     * type, option and regions; if that fails, the dialog finishes with code -1.
     */
    private fun reInputPin(code: Int, sw1sw2: Int){
        when(sw1sw2){
            0x63C1 -> showRemainingAttemptsToast(1)
            0x63C2 -> showRemainingAttemptsToast(2)
            0x63C3 -> showRemainingAttemptsToast(3)
        }
        tvDigitNIP.text = ""
        Thread {
            try {
                pinpad!!.startPinInput(pinType,pinOption,pinpadRegion,inputListener)
            } catch (e: WisePosException) {
                e.printStackTrace()
                notifyFinish(-1,0)
            }
        }.start()
    }

    /**
     * Uses a custom toast layout placed at the bottom, 16 pixels up, with the count formatted into
     * the remaining_pin_attempts string.
     */
    private fun showRemainingAttemptsToast(remainingAttempt: Int){
        val layout = LayoutInflater.from(activity).inflate(R.layout.wp6_toast,null)
        val toast = Toast(activity).apply {
            duration = Toast.LENGTH_LONG
            setGravity(Gravity.BOTTOM,0,16)
            view = layout
        }
        val view = layout.findViewById<TextView>(R.id.txvErrorNip)
        view.text = activity.getString(R.string.remaining_pin_attempts,remainingAttempt)
        toast.show()
    }

    /**
     * Every terminal path ends here: message 3 makes handleMessage call the listener and then
     * dismiss the dialog.
     */
    private fun notifyFinish(code:Int,sw1sw2:Int)
    {
        val msg = Message.obtain()
        msg.what = 3
        msg.arg1 = code
        msg.arg2 = sw1sw2
        handler!!.sendMessage(msg)
    }



    private val inputListener:PinInputListener = object :PinInputListener() {
        // Packs the labels into a Bundle so they reach the main thread. handleMessage needs at
        // least ten characters in this string.
        override fun onStartPinInput(s: String) {
            // digit labels for the on-screen keypad
            val msg = Message.obtain()
            val bundle = Bundle()
            bundle.putString("data", s)
            msg.data = bundle
            msg.what = 1
            handler!!.sendMessage(msg)
        }
        // Only the length is forwarded; type is dropped.
        override fun onKeyEvent(pinLength: Int, type: Int) {
            val msg = Message.obtain()
            msg.what = 0
            msg.arg1 = pinLength
            handler!!.sendMessage(msg)
        }
        override fun onPinResult(errCode: Int, sw1sw2: Int) {
            // 0x63Cx (other than 0x63C0) means a wrong PIN with attempts left
            if(sw1sw2 != 0x63C0 && (sw1sw2 and 0xFFF0) == 0x63C0){
                val msg = Message.obtain()
                msg.what = 2
                msg.arg1 = errCode
                msg.arg2 = sw1sw2
                handler!!.sendMessage(msg)
            }else{
                notifyFinish(errCode,sw1sw2)
            }

        }
    }

    /**
     * Message codes: 0 is the key count, 1 the key labels, 2 a retry, 3 the finish. Returning
     * false lets Handler's own handleMessage run as well.
     */
    override fun handleMessage(msg: Message): Boolean {
        when(msg.what){
            0 -> updatePassword(msg.arg1)
            1 -> {
                val bundle = msg.data
                val data = bundle?.getString("data")
                // Character i of the label string becomes the text of key i; a null string leaves
                // every label null.
                tvDigits[0]?.text = data?.substring(0, 1)
                tvDigits[1]?.text = data?.substring(1, 2)
                tvDigits[2]?.text = data?.substring(2, 3)
                tvDigits[3]?.text = data?.substring(3, 4)
                tvDigits[4]?.text = data?.substring(4, 5)
                tvDigits[5]?.text = data?.substring(5, 6)
                tvDigits[6]?.text = data?.substring(6, 7)
                tvDigits[7]?.text = data?.substring(7, 8)
                tvDigits[8]?.text = data?.substring(8, 9)
                tvDigits[9]?.text = data?.substring(9, 10)
            }
            2 -> reInputPin(msg.arg1, msg.arg2)
            3 -> {
                // The listener is called on the main thread, before the dialog is dismissed.
                listener?.onPinpadResultListener(msg.arg1,msg.arg2)
                mDialog.dismiss()
            }
        }
        return false
    }


    /**
     * Receives the pinpad's final code and sw1sw2, or -1 and 0 when the dialog fails locally.
     */
    interface PinpadResultListener {
        fun onPinpadResultListener(code:Int,sw1sw2:Int)
    }



}

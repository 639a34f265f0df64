package com.a99.android.deepfakes.Item;

//Ответ sendgridmail.php: приложение из него ничего не читает
public class ItemServerMsg {
}

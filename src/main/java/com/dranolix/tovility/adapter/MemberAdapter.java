/*
 * Binds a list of UserDAO members into RecyclerView rows inflated from member_list. Each row shows
 * the name with city and province, the plate number, the nra, a profile photo loaded by Glide, and
 * a marker icon chosen from statusKendaraan. Two click handlers act on the bound member. The
 * WhatsApp icon opens a chat link built from the member's phone and the AllMethods name, NRA and
 * region values. The map icon opens MapsActivity or MapsActivity2 with the member's uid as
 * uidFocus.
 */
package com.dranolix.tovility.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranolix.tovility.BerandaActivity;
import com.dranolix.tovility.MapsActivity;
import com.dranolix.tovility.MapsActivity2;
import com.dranolix.tovility.R;
import com.dranolix.tovility.model.UserDAO;
import com.dranolix.tovility.util.AllMethods;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MainHolder> {
    /**
     * Backing list held by reference; row count and binding read it directly.
     */
    private List<UserDAO> mData;
    private  BerandaActivity activity;
    /**
     * Number built for the WhatsApp link. This one field is shared by all rows, emptied on each
     * click and rebuilt when the phone is non-empty.
     */
    private String whatsappNumber;

    public MemberAdapter(List<UserDAO> mData, BerandaActivity activity) {
        this.mData = mData;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public MainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list,parent,false);
        return new MainHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainHolder holder, int position) {
        final UserDAO dataModel = mData.get(position);
        // The name is upper-cased and the three parts are stacked on separate lines, e.g. name
        // "andi", city X and province Y show as ANDI, X, Y on three lines.
        holder.desc.setText(dataModel.getName().toUpperCase()+"\n"+ dataModel.getKota()+"\n"+ dataModel.getProvince());
        holder.polnumTextView.setText(dataModel.getPolnum());
        holder.nraTextView.setText("#"+dataModel.getNra());


// Rows are recycled, so the no-photo branch cancels any pending Glide load and resets to ic_stub;
// otherwise the photo of a member bound earlier could appear here.
if (dataModel.getPhoto() != null) {

        // Scaled to 300 pixels, with only the decoded resource cached on disk.
        RequestOptions requestOptions = new RequestOptions()
                .override(300)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.ic_stub)
                .error(R.drawable.ic_stub);
        Glide.with(holder.profilImageView.getContext())
                .applyDefaultRequestOptions(requestOptions)
                .load(dataModel.getPhoto())
                .into(holder.profilImageView);
} else {
        Glide.with(holder.profilImageView.getContext()).clear(holder.profilImageView);
        holder.profilImageView.setImageResource(R.drawable.ic_stub);
}

int imageStatus;
// The status picks the marker icon: sos and kopdar have their own icons, test uses the otw icon,
// and any other value shows normal.
switch (dataModel.getStatusKendaraan()) {
    case "sos":
        imageStatus = R.mipmap.sos;
        break;
    case "kopdar":
        imageStatus = R.mipmap.kopdar;
        break;
    case "test":
        imageStatus = R.mipmap.otw;
        break;
    default:
        imageStatus = R.mipmap.normal;
        break;
}

holder.waImageView.setOnClickListener((v) -> {
    // convert a local number starting with 0 to the +62 international form
    whatsappNumber = "";
    if (!dataModel.getPhone().isEmpty()){
        // Index 0 decides the prefix and later characters are appended. For example, 08123 becomes
        // +62 then +628123, while 628123 keeps its first digit and stays 628123. An empty phone
        // leaves the number empty.
        for(int i = 0;i  <= dataModel.getPhone().length()-1; i++){
           if (i>0){
               whatsappNumber += dataModel.getPhone().charAt(i);
           }else if (dataModel.getPhone().charAt(0) == '0'){
            whatsappNumber = "+62";
           }else {
            whatsappNumber = String.valueOf(dataModel.getPhone().charAt(0));
           }
          }
      }

        // The prefilled text joins the member's name and city with the sender's name, NRA and
        // region taken from AllMethods.
        Intent intent = new Intent(Intent.ACTION_VIEW,
               Uri.parse("https://api.whatsapp.com/send?phone="+whatsappNumber+"&text=from Tovility App. Hai om "+dataModel.getName()+", "+dataModel.getKota()+". saya "
                                                                              +AllMethods.name+", "+AllMethods.NRA+", dari"+AllMethods.region+"."));

       // Limited to the WhatsApp app; if it is not installed, a toast says so.
       intent.setPackage("com.whatsapp");
       try {
           ContextCompat.startActivity(v.getContext(), intent, null);
       } catch (ActivityNotFoundException e) {
           Toast.makeText(v.getContext(), "WhatsApp tidak terpasang", Toast.LENGTH_SHORT).show();
       }
});

        holder.markerImageView.setImageResource(imageStatus);

                holder.mapImageView.setOnClickListener((view) -> {
                    Intent mapIntent;
                    // Only sos members open MapsActivity; every other status opens MapsActivity2,
                    // and both receive the member uid as uidFocus.
                    if (dataModel.getStatusKendaraan().equals("sos")) {
                        mapIntent = new Intent(view.getContext(), MapsActivity.class);
                    } else {
                        mapIntent = new Intent(view.getContext(), MapsActivity2.class);
                    }
                    mapIntent.putExtra("uidFocus",dataModel.getUid());
                    ContextCompat.startActivity(view.getContext(), mapIntent, null);

                });
    }

    private void whatsapp() {
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow the row's place in the list rather than the
        // member.
        return position;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so that binding does not
     * search the layout again.
     */
    class MainHolder extends RecyclerView.ViewHolder {
        private TextView desc;
        private TextView polnumTextView;
        private TextView nraTextView;
        private ImageView profilImageView;
        private ImageView markerImageView;
        private ImageView waImageView;
        private ImageView mapImageView;

        MainHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.desc);
            polnumTextView = itemView.findViewById(R.id.polnumb_list_text_view);
            nraTextView = itemView.findViewById(R.id.nra_list_text_view);
            profilImageView = itemView.findViewById(R.id.profil_list_image_view);
            markerImageView = itemView.findViewById(R.id.status_kendaraan2_image_view);
            waImageView = itemView.findViewById(R.id.whatsapp_image_view);
            mapImageView = itemView.findViewById(R.id.map2_image_view);
        }
    }
}
